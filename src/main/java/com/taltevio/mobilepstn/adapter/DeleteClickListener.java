/*
 * Opens a centred dialog that asks before deleting one row when its delete button is clicked. The
 * row position comes from the button's tag and is handed to DeleteConfirmListener. The dialog is
 * kept in adapter.deleteDialog so both the cancel and the confirm listeners can close it.
 */
package com.taltevio.mobilepstn.adapter;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.taltevio.padmobilepstn.R;

final class DeleteClickListener implements View.OnClickListener {
	final RecordAdapter adapter;
	private final RecordHolder holder;

	DeleteClickListener(RecordAdapter adapter, RecordHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		// getView stores the position as an Integer tag, so this is the row's latest bound
		// position.
		int pos = (Integer) holder.deleteButton.getTag();
		adapter.deleteDialog = new Dialog(adapter.context, R.style.myDialog);
		RelativeLayout dialogLayout = (RelativeLayout) View.inflate(adapter.context, R.layout.dialog_delete, null);
		dialogLayout.findViewById(R.id.delete_bt_cancle).setOnClickListener(
				new CancelClickListener(adapter));
		dialogLayout.findViewById(R.id.delete_bt_ok).setOnClickListener(
				new DeleteConfirmListener(adapter, pos));
		adapter.deleteDialog.setContentView(dialogLayout);
		adapter.deleteDialog.show();
		// The window is sized after show(): a fixed width of 428 pixels and a height that wraps
		// the content.
		Window dialogWindow = adapter.deleteDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = 428;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}
}
