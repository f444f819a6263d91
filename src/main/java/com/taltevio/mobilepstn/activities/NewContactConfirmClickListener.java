/*
 * Confirm button of the custom-label dialog for a LabeledValue. It stores the typed name as a new
 * spinner entry and also as the value's label, with type 5 and a duration.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.LabeledValue;

final class NewContactConfirmClickListener implements View.OnClickListener {
    private final EditText input;
    private final ArrayAdapter adapter;
    private final LabeledValue target;
    final NewContactItemSelectedListener parent;
    private final AlertDialog dialog;
    private final int position;

    NewContactConfirmClickListener(NewContactItemSelectedListener parent, EditText input, ArrayAdapter adapter, LabeledValue target, int position, AlertDialog dialog) {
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
        // Empty input shows a toast and leaves the dialog open for another try.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(parent.activity.context, "请输入名称", Toast.LENGTH_SHORT).show();
        } else {
            // Removing and re-adding "自定义" keeps it last. The new name therefore lands at the
            // index "自定义" held, which is the saved position.
            adapter.remove("自定义");
            adapter.add(content);
            adapter.add("自定义");
            target.setLabel(content.toString());
            target.setType(5);
            // position + 1 matches what NewContactItemSelectedListener stores when this label is
            // later picked at that index.
            target.setDuration(position + 1);
            dialog.dismiss();
        }
    }
}
