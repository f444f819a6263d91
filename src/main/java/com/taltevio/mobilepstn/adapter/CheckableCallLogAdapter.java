/*
 * List adapter for the call log summary list. Each row shows a CallRecord's contact photo, name or
 * number, time, call-type icon and a capped count from RecordStore, with an optional checkbox for
 * multi-select and a highlight on the focused row. Checkbox states live in checkedStates, keyed by
 * position, and a CheckBoxClickListener created on each bind updates them and drives the shared
 * select-all box. Day headers appear on the first row of each date compared with the previous
 * record, and today's date is replaced by a fixed label.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.utils.DrawableCache;
import com.taltevio.padmobilepstn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CheckableCallLogAdapter extends BaseAdapter
{

	private RecordStore statsDb;
	/**
	 * Maps each row position to its checked state. Entries exist only for positions 0 to count-1,
	 * filled by initChecked at construction, and getView reads them with no default.
	 */
	public HashMap<Integer, Boolean> checkedStates;
	private boolean showCheckBox;
	/**
	 * Number of records at construction, used by CheckBoxClickListener as the upper bound of its
	 * all-checked scan.
	 */
	int count = 0;
	/**
	 * -1 means no row is highlighted, since no position is negative.
	 */
	private int focusedPosition = -1;
	private SimpleDateFormat dateFormat;
	CheckBox selectAll;
	private ListView listView;
	DrawableCache photoLoader;
	private BitmapDrawable photoDrawable;
	byte[] photo;
	private List<CallRecord> records;
	private EntryStore callLogDb;
	private Context context;

	public CheckableCallLogAdapter(Context context, List<CallRecord> callLogs,
			boolean showCheckBox, CheckBox checkBox, ListView list)
	{
		photoLoader = DrawableCache.getInstance();
		count = 0;
		focusedPosition = -1;
		this.context = context;
		records = callLogs;
		this.showCheckBox = showCheckBox;
		callLogDb = EntryStore.getInstance(context);
		statsDb = RecordStore.getInstance(context);
		selectAll = checkBox;
		listView = list;
		initChecked();
	}

	private void initChecked()
	{
		count = records.size();
		checkedStates = new HashMap<Integer, Boolean>();
		for (int i = 0; i < count; i++)
			checkedStates.put(i, false);
	}

	public final void setFocusedPosition(int focusedposition)
	{
		focusedPosition = focusedposition;
	}

	public final int getCount()
	{
		return records.size();
	}

	public final Object getItem(int position)
	{
		return records.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{

		CheckableCallLogViewHolder holder;
		if (convertView == null)
		{
			holder = new CheckableCallLogViewHolder(this);
			convertView = View.inflate(context, R.layout.calllog_left_list_item, null);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.calllog_list_item);
			holder.dateDivision = (TextView) convertView
					.findViewById(R.id.calllog_list_date_division);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.calllog_list_tv_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.calllog_list_tv_time);
			holder.countText = (TextView) convertView
					.findViewById(R.id.calllog_list_tv_num);
			holder.photoImage = (ImageView) convertView
					.findViewById(R.id.calllog_list_iv_photo);
			holder.callTypeImage = (ImageView) convertView
					.findViewById(R.id.calllog_list_iv_calltype);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.calllog_checkBox_choose);
			convertView.setTag(holder);
		} else
		{
			holder = (CheckableCallLogViewHolder) convertView
					.getTag();
		}
		// Visibility, checked state and listener are set on every bind because the view may be
		// recycled from another position. The listener carries this position so that a click
		// updates the right entry.
		CheckBox checkbox = holder.checkBox;
		if (showCheckBox)
			checkbox.setVisibility(View.VISIBLE);
		else
			checkbox.setVisibility(View.GONE);
		checkbox.setChecked(checkedStates.get(position).booleanValue());
		checkbox.setOnClickListener(new CheckBoxClickListener(this, position));
		CallRecord callRecord = records.get(position);
		String timestamp = String.valueOf(callRecord.getDate());
		int recordCount = statsDb.getRecordSize(callRecord);
		photo = callRecord.getPhoto();
		// A non-null photo array selects the cached drawable built from the record; a null one
		// falls back to the default small contact image.
		if (photo != null)
		{
			photoDrawable = (BitmapDrawable) photoLoader.getDrawableFromData(
					records.get(position), context);
			holder.photoImage.setBackgroundDrawable(photoDrawable);
		} else
		{
			holder.photoImage
					.setBackgroundResource(R.drawable.contacts_small_photo);
		}
		if (position == focusedPosition)
			holder.itemLayout
					.setBackgroundResource(R.color.list_item_focused);
		else
			holder.itemLayout
					.setBackgroundResource(R.color.list_item_normal);

		final long ld = Long.parseLong(timestamp);
		final String fmtTime = DateFormat.format("kk:mm", ld).toString();

		String lastTimestamp = "";
		if (position - 1 >= 0)
			lastTimestamp = records.get(position - 1).getDate();
		else
			lastTimestamp = " ";
		// " " marks the first item, which has no previous record
		if (lastTimestamp != " ")
			lastTimestamp = DateFormat.format("yyyy-MM-dd",
					Long.parseLong(lastTimestamp)).toString();

		if (TextUtils.isEmpty(callRecord.getName()))
		{
			// With no name, a number starting with two spaces shows the unknown-contact label. A
			// number over 15 characters shows its first 13 plus "...", so 18 characters become 16;
			// any other number is shown as is.
			if (records.get(position).getNumber().startsWith("  "))
				holder.nameText.setText("未知联系人");
			else if (records.get(position).getNumber().length() > 15)
				holder.nameText.setText((new StringBuilder()).append(
						records.get(position).getNumber().substring(0, 13))
						.append("...").toString());
			else
				holder.nameText.setText(records.get(position)
						.getNumber());
		} else
		{
			String name = callRecord.getName();
			Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
			Matcher matcher = pattern.matcher(name);
			// Names with any character in U+4E00..U+9FA5 are never truncated; other names over 15
			// characters are cut to 13 plus an ellipsis.
			if (!matcher.find() && callRecord.getName().length() > 15)
				holder.nameText.setText((new StringBuilder()).append(
						callRecord.getName().substring(0, 13)).append("...")
						.toString());
			else
				holder.nameText.setText(callRecord
						.getName());
		}
		holder.timeText.setText(fmtTime);
		// Types 1, 2 and 3 pick the incoming, outgoing and missed icons; any other type keeps
		// whatever icon a recycled view last had.
		switch (callRecord.getCallType())
		{

		case 1:
			holder.callTypeImage
					.setBackgroundResource(R.drawable.dialer_ic_call_log_header_incoming_call);
			break;

		case 2:
			holder.callTypeImage
					.setBackgroundResource(R.drawable.dialer_ic_call_log_header_outgoing_call);
			break;

		case 3:
			holder.callTypeImage
					.setBackgroundResource(R.drawable.dialer_ic_call_log_header_missed_call);
			break;
		}
		// Counts below 10 are shown as digits and anything larger is capped, so a count of 12
		// shows as 9+.
		if (recordCount < 10)
			holder.countText.setText((new StringBuilder())
					.append(recordCount).toString());
		else
			holder.countText.setText("9+");
		// today and itemDate both use yyyy-MM-dd in the default time zone, so they are equal
		// exactly when the record falls on the current local day.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormat.format(new Date());
		String itemDate = DateFormat.format("yyyy-MM-dd", ld).toString();
		// The header shows when this record's day differs from the previous one.
		if (!lastTimestamp.equals(itemDate))
		{
			holder.dateDivision.setVisibility(View.VISIBLE);
			if (today.equals(itemDate))
				holder.dateDivision.setText("今天");
			else
				holder.dateDivision.setText(itemDate);
		} else
		{
			holder.dateDivision.setVisibility(View.GONE);
		}
		return convertView;
	}
}
