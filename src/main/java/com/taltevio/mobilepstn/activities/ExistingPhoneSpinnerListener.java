/*
 * Applies a phone-number spinner choice to a PhoneEntry. Picking the last entry, "自定义", opens a
 * naming dialog. The dialog's confirm, cancel-button and back-key listeners (the SelfDefine
 * classes) either add the typed label or reset the spinner. Any other pick sets the entry's type
 * directly.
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

import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.padmobilepstn.R;

final class ExistingPhoneSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final PhoneEntry target;
    private final ArrayAdapter adapter;
    /*package*/ final ModifyActivity activity;
    private final Spinner spinner;

    ExistingPhoneSpinnerListener(ModifyActivity activity, ArrayAdapter adapter, PhoneEntry target, Spinner spinner) {
        this.activity = activity;
        this.adapter = adapter;
        this.target = target;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String content = (String) parent.getItemAtPosition(position);
        // Only the trailing "自定义" entry opens the dialog. SelfDefineConfirmClickListener
        // re-appends that text after each new label, so it stays last and this index test keeps
        // matching.
        if ("自定义".equals(content) && position == adapter.getCount() - 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // 创建对话框，先转化布局
            View dialogParent = View.inflate(activity.getApplicationContext(), R.layout.dialog_self_define, null);
            Button confirm = (Button) dialogParent.findViewById(R.id.bt_ok);
            Button cancel = (Button) dialogParent.findViewById(R.id.bt_cancle);
            EditText input = (EditText) dialogParent.findViewById(R.id.message_et);
            AlertDialog dialog = builder.create();
            dialog.setView(dialogParent, 0, 0, 0, 0);
            confirm.setOnClickListener(new SelfDefineConfirmClickListener(this, input, adapter, target, position, dialog));
            cancel.setOnClickListener(new SelfDefineCancelClickListener(this, spinner, target, dialog));
            dialog.setCanceledOnTouchOutside(false);    // 设置触摸外部无效
            dialog.show();
            ModifyActivity.setDialogSize(dialog);  // 设置对话框的大小
            // Back-key cancellation resets the spinner to entry 0 and the type to 1.
            // setCanceledOnTouchOutside(false) only blocks taps outside the dialog.
            dialog.setOnCancelListener(new SelfDefineDialogCancelListener(this, spinner, target));
        } else {
            // Positions 0 to 6 map to types 1 to 7. Later positions are user labels, stored as
            // type 8 with duration position + 1; for example, position 9 gives duration 10.
            if (position >= 7) {
                // 已添加的自定义标签：记录标签名称、位置及类型
                target.setLabel(content);
                target.setDuration(position + 1);
                target.setType(8);
            } else {
                // 不是自定义标签呢，默认的就行
                target.setType(position + 1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Shown when the selection is cleared; the entry is left unchanged.
        Toast.makeText(activity.getApplicationContext(), "没有选中", Toast.LENGTH_SHORT).show();
    }
}
