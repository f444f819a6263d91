/*
 * Caches the child views of one call log row, so getView looks them up once per inflated view and
 * reuses them after recycling.
 */
package com.taltevio.mobilepstn.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class CallLogViewHolder
{

	RelativeLayout header;
	View topView;
	TextView dateDivision;
	TextView callTypeText;
	TextView callDateText;
	TextView durationText;
	final CallLogAdapter adapter;

	CallLogViewHolder(CallLogAdapter callLogAdapter)
	{
		adapter = callLogAdapter;
	}
}
