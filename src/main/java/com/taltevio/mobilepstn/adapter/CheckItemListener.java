/*
 * Click handler for one row's checkbox in a MemoAdapter list. It records the row's checked state
 * in the adapter's checkedStates map and keeps the adapter's select-all checkbox and its label in
 * step with that map.
 */
package com.taltevio.mobilepstn.adapter;

import android.view.View;
import android.widget.CheckBox;

import java.util.Iterator;

final class CheckItemListener implements View.OnClickListener
//选中监听，看是否需要在全选上打勾
{
    private final int position;
    CheckBox checkBox;
    final MemoAdapter owner;

    CheckItemListener(final MemoAdapter owner, final int position)
    {

        this.owner = owner;
        this.position = position;
        this.checkBox = null;
    }

    @Override
    public final void onClick(final View view)
    {
        checkBox = (CheckBox) view;
        if (checkBox.isChecked())
        {
            // Select-all is ticked only when every value in the map is true, and positions never
            // put in the map are not counted. With {0: true, 1: false}, checking row 1 makes all
            // values true, so select-all is ticked and relabelled.
            owner.checkedStates.put(position, true);
            boolean allChecked = true; //先假设为真
            Iterator<Integer> iterator = owner.checkedStates.keySet().iterator();
            while (iterator.hasNext()) //开始遍历，假如CHECKBOX没被选中，则不全选
            {
                Integer i = iterator.next();
                Boolean value = owner.checkedStates.get(i);
                if (!value)
                {
                    allChecked = false;
                    break;
                }

            }
            if (allChecked)
            {

                owner.checkAll.setChecked(true);
                owner.checkAll.setText("全不选");
            } else
            {
                owner.checkAll.setChecked(false);
                owner.checkAll.setText("全选");
            }
        } else
        {
            // Unchecking any row clears select-all, since not every row is selected any more.
            owner.checkedStates.put(position, false);
            //以下为全选判定
            if (owner.checkAll.isChecked())
            {

                owner.checkAll.setChecked(false);
                owner.checkAll.setText("全选");
            }
        }

    }

}
