/*
 * Plain holder for one row's container, icon, date divider, number text and checkbox views, with
 * no logic.
 */
package com.taltevio.mobilepstn.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ItemViewHolder
{
    LinearLayout container;
    ImageView iconView;
    TextView dateDivision;
    TextView numberView;
    CheckBox checkBox;


    ItemViewHolder()
    {

    }

}
