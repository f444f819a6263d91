/*
 * A field bag for one call-log row's views, plus a reference to its adapter. Every view field
 * starts null until adapter code assigns it.
 */
package com.taltevio.mobilepstn.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the child views of one CheckableCallLogAdapter row.
 */
final class CheckableCallLogViewHolder
{

	LinearLayout itemLayout;
	TextView dateDivision;
	TextView nameText;
	TextView timeText;
	TextView countText;
	ImageView photoImage;
	ImageView callTypeImage;
	CheckBox checkBox;
	final CheckableCallLogAdapter adapter;

	CheckableCallLogViewHolder(CheckableCallLogAdapter adapter)
	{
		this.adapter = adapter;
	}
}
