/*
 * Builds the naming dialog when the trailing entry is picked. It hands the same Address, adapter
 * and spinner to the dialog's confirm, cancel-button and back-key listeners, which either append
 * the typed label or reset the spinner to entry 0. Every other pick writes straight into the
 * Address with no dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.Address;
import com.taltevio.padmobilepstn.R;

/**
 * Maps a spinner choice onto the Address's type, label and label id. The trailing "自定义" entry
 * opens a naming dialog.
 */
final class NewContactTypeItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The Address being edited; the dialog listeners write to this same object.
     */
    private final Address entry;
    private final ArrayAdapter adapter;
    /*package*/ final NewContact_activity activity;
    private final Spinner spinner;

    NewContactTypeItemSelectedListener(NewContact_activity activity, ArrayAdapter adapter, Address entry, Spinner spinner) {
        this.activity = activity;
        this.adapter = adapter;
        this.entry = entry;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String content = (String) parent.getItemAtPosition(position);
        // Only the last entry counts. NewContactTypeConfirmClickListener re-adds "自定义" after each
        // new label, so this test keeps finding it.
        if ("自定义".equals(content) && position == adapter.getCount() - 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // 创建对话框，先转化布局
            View dialogParent = View.inflate(activity.getApplicationContext(), R.layout.dialog_self_define, null);
            Button confirm = (Button) dialogParent.findViewById(R.id.bt_ok);
            Button cancel = (Button) dialogParent.findViewById(R.id.bt_cancle);
            EditText input = (EditText) dialogParent.findViewById(R.id.message_et);
            AlertDialog dialog = builder.create();
            dialog.setView(dialogParent, 0, 0, 0, 0);
            // position is passed on so that the confirmed label's id, position + 1, equals what a
            // later pick of that label sets.
            confirm.setOnClickListener(new NewContactTypeConfirmClickListener(this, input, adapter, entry, position, dialog));
            cancel.setOnClickListener(new NewContactTypeCancelClickListener(this, spinner, entry, dialog));
            dialog.setCanceledOnTouchOutside(false);    // 设置触摸外部无效
            dialog.show();
            NewContact_activity.setDialogSize(dialog);  // 设置对话框的大小
            // Covers back-key cancellation; dismissing through either button does not call this.
            dialog.setOnCancelListener(new NewContactTypeDialogCancelListener(this, spinner, entry));
        } else {
            // Positions 0 to 2 map to preset types 1 to 3. Later positions are user labels, stored
            // as type 4 with label id position + 1, e.g. position 5 gives 6.
            if (position >= 3) {
                // 已添加的自定义标签：记录标签名称、位置及类型
                entry.setLabel(content);
                entry.setLabelId(position + 1);
                entry.setType(4);
            } else {
                // 不是自定义标签呢，默认的就行
                entry.setType(position + 1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing the selection only shows a toast; the Address keeps its last type.
        Toast.makeText(activity.getApplicationContext(), "没有选中", Toast.LENGTH_SHORT).show();
    }
}
