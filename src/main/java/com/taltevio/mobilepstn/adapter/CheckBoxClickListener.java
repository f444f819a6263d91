/*
 * Click handler for one row's checkbox. It records the new state in the adapter's checkedStates
 * map and keeps the shared select-all checkbox and its label in line with whether every row is
 * checked.
 */
package com.taltevio.mobilepstn.adapter;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener
    implements android.view.View.OnClickListener
{

    private final int position;
    final CheckableCallLogAdapter adapter;

    CheckBoxClickListener(CheckableCallLogAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View view)
    {
        CheckBox checkbox = (CheckBox)view;
        if(checkbox.isChecked())
        {
            adapter.checkedStates.put(position, true);
            int i = 0;
            // Scans positions 0 to count-1. The first unchecked one clears select-all and returns;
            // reaching count with none unchecked sets select-all and switches its label to the
            // deselect-all text.
            do
            {
                if(i >= adapter.count)
                {
                    adapter.selectAll.setChecked(true);
                    adapter.selectAll.setText("全不选");
                    return;
                }
                if(!adapter.checkedStates.get(i).booleanValue())
                {
                    adapter.selectAll.setChecked(false);
                    adapter.selectAll.setText("全选");
                    return;
                }
                i++;
            } while(true);
        }
        // Unchecking any row means not all rows are checked, so select-all is cleared, but only if
        // it was set.
        adapter.checkedStates.put(position, false);
        if(adapter.selectAll.isChecked())
        {
            adapter.selectAll.setChecked(false);
            adapter.selectAll.setText("全选");
        }
    }
}
