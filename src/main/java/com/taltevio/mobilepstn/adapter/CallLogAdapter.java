/*
 * List adapter for a call log detail screen that binds each CallRecord to a row showing its time,
 * call type and duration under a date header. Rows reuse inflated views through a view holder kept
 * in the view's tag. A header appears only where a row's formatted day differs from the previous
 * record's, so the list must already be ordered by date for each day to form one group.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CallLogAdapter extends BaseAdapter
{

	/**
	 * Formats the current time for the today check; it must use the same yyyy-MM-dd pattern as the
	 * record dates it is compared with.
	 */
	private SimpleDateFormat dateFormat;
	private List<CallRecord> records;
	private Context context;

	public CallLogAdapter(Context context, List<CallRecord> callRecords)
	{
		this.context = context;
		records = callRecords;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public final int getCount()
	{
		return records.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return records.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		CallLogViewHolder callLogViewHolder;
		if (convertView == null)
		{
			convertView = View.inflate(context,
					R.layout.calllog_detail_listview_item, null);
			callLogViewHolder = new CallLogViewHolder(this);
			callLogViewHolder.header = (RelativeLayout) convertView.findViewById(R.id.header);
			callLogViewHolder.topView = convertView.findViewById(R.id.top_view);
			callLogViewHolder.dateDivision = (TextView) convertView.findViewById(R.id.date_division);
			callLogViewHolder.callTypeText = (TextView) convertView.findViewById(R.id.tv_calltype);
			callLogViewHolder.callDateText = (TextView) convertView.findViewById(R.id.tv_calldate);
			callLogViewHolder.durationText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(callLogViewHolder);
		} else
		{
			callLogViewHolder = (CallLogViewHolder) convertView.getTag();
		}

		CallRecord callRecord = records.get(position);
		// getDate holds epoch milliseconds as a decimal string; a non-numeric value makes
		// parseLong throw NumberFormatException.
		long ld = Long.parseLong(String.valueOf(callRecord.getDate()));
		
		
		final String fmtTime = DateFormat.format("kk:mm", ld).toString();
		String lastDate = "";
		String lastTimestamp;
		// Position 0 has no predecessor and gets a single-space marker instead, which never equals
		// a formatted date, so the first row always gets a header.
		if (position - 1 >= 0)
			lastDate = records.get(position - 1).getDate();
		else
			lastDate = " ";
		
		long lstamp = 0;
		// " " marks the first item, which has no previous record
		if (lastDate != " ")
		{
			 lstamp = Long.parseLong(lastDate);
			 lastTimestamp = DateFormat.format("yyyy-MM-dd",lstamp).toString();
		} else
		{
			lastTimestamp = lastDate;
		}

		callLogViewHolder.callDateText.setText(fmtTime);
		// Types 1 and 3 share the incoming label, and type 3 shows the missed-call text instead of
		// a duration. Any other type leaves both text views as the last row bound to this recycled
		// view set them.
		switch (callRecord.getCallType())
		{
		case 1:
			callLogViewHolder.callTypeText.setText("呼入电话");
			callLogViewHolder.durationText.setText(MiscUtils.formatDurationChinese(callRecord.getDuration()));
			break;

		case 2:
			callLogViewHolder.callTypeText.setText("呼出电话");
			callLogViewHolder.durationText.setText(MiscUtils.formatDurationChinese(callRecord.getDuration()));
			break;

		case 3:
			callLogViewHolder.callTypeText.setText("呼入电话");
			callLogViewHolder.durationText.setText("未接电话");
			break;
		}
		String currDate = dateFormat.format(new Date());
		String currTimeStamp = DateFormat.format("yyyy-MM-dd",ld).toString();
		// Two records on the same day format to equal strings, so the second of them hides its
		// header and the pair forms one group.
		if(!lastTimestamp.equals(currTimeStamp))
		{
			// The group for today hides topView and shows the "today" label instead of the
			// date.
			callLogViewHolder.header.setVisibility(View.VISIBLE);
			if(currDate.equals(currTimeStamp))
			{
				callLogViewHolder.topView.setVisibility(View.GONE);
				callLogViewHolder.dateDivision.setText("今天");
			}else
			{
				callLogViewHolder.topView.setVisibility(View.VISIBLE);
				callLogViewHolder.dateDivision.setText(currTimeStamp);
			}
		}else
		{
			callLogViewHolder.header.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
