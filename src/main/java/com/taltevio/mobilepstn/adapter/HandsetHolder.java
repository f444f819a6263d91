package com.taltevio.mobilepstn.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Groups the views of one handset list row.
 */
final class HandsetHolder {
	RelativeLayout background;
	LinearLayout itemLayout;
	ImageView photoImage;
	TextView nameText;
	TextView letterDivision;
}
