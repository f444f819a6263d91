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

	private CallLogViewHolder(CallLogAdapter calllogadapter)
	{
		adapter = calllogadapter;
	}

	/**
	 * The byte argument is ignored. It only gives the adapter access to the private constructor.
	 */
	CallLogViewHolder(CallLogAdapter callLogAdapter, byte byte0)
	{
		this(callLogAdapter);
	}
}
