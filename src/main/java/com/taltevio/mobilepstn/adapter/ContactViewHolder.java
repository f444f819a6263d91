/*
 * Has no constructor or methods; all five view fields start null until package code assigns them.
 */
package com.taltevio.mobilepstn.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Groups the views of one contact list row.
 */
final class ContactViewHolder {
	RelativeLayout background;
	LinearLayout itemLayout;
	ImageView photoImage;
	TextView nameText;
	TextView letterDivision;
}
