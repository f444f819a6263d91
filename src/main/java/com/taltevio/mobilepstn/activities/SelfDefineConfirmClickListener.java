/*
 * Confirm button of the phone custom-label dialog. A non-empty name is added to the spinner before
 * "自定义" and stored on the PhoneEntry as its label, with type 8 and a duration.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class SelfDefineConfirmClickListener implements View.OnClickListener {
    private final EditText input;
    private final ArrayAdapter adapter;
    private final PhoneEntry target;
    private final AlertDialog dialog;
    final ExistingPhoneSpinnerListener parent;
    private final int position;

    SelfDefineConfirmClickListener(ExistingPhoneSpinnerListener parent, EditText input, ArrayAdapter adapter, PhoneEntry target, int position, AlertDialog dialog) {
        this.parent = parent;
        this.input = input;
        this.adapter = adapter;
        this.target = target;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        CharSequence content = input.getText().toString();
        // With empty input, only a toast shows and the dialog stays up.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(parent.activity.context, "请输入名称", Toast.LENGTH_SHORT).show();
        } else {
            // Removing and re-adding "自定义" keeps it last. The new name takes its old index,
            // position, so duration position + 1 matches what a later pick in
            // ExistingPhoneSpinnerListener sets.
            adapter.remove("自定义");
            adapter.add(content);
            adapter.add("自定义");
            target.setLabel(content.toString());
            target.setType(8);
            target.setDuration(position + 1);
            dialog.dismiss();
        }
    }
}
