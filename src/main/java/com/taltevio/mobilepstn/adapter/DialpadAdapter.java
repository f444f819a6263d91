/*
 * List adapter for the dialpad's match list. Each CallRecord becomes a row with a contact photo
 * and a name or number, and the focused position gets the clicked background. Every call inflates
 * a new row instead of reusing convertView, so no view holder is needed and no view state carries
 * over between rows.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.DrawableCache;
import com.taltevio.padmobilepstn.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DialpadAdapter extends BaseAdapter
{

	private BitmapDrawable photoDrawable;
	private CircleBitmapHelper circleHelper;
	/**
	 * -1 until setFocusedPosition is called, so no row starts highlighted.
	 */
	private int focusedPosition;
	DrawableCache photoLoader;
	List<CallRecord> records;
	private Context context;

	public DialpadAdapter(Context context, List<CallRecord> records)
	{
		focusedPosition = -1;
		photoLoader = DrawableCache.getInstance();
		this.context = context;
		this.records = records;
		circleHelper = new CircleBitmapHelper();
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

	public final View getView(int position, View view, ViewGroup parent)
	{

		view = View.inflate(context, R.layout.dialpad_left_list_item, null);
		ImageView photoImage = (ImageView) view
				.findViewById(R.id.dial_common_iv_photo);
		TextView nameText = (TextView) view
				.findViewById(R.id.dial_common_tv_name);
		CallRecord callRecord = records.get(position);
		// A null record yields a row with no text or photo set, only the background.
		if (callRecord != null)
		{

			String phoneNumber = callRecord.getNumber();
			byte photoBytes[] = callRecord.getPhoto();
			// A number starting with two spaces shows the unknown-contact label and skips the
			// photo, leaving whatever the layout defines.
			if (phoneNumber.startsWith("  "))
			{
				nameText.setText("未知联系人");

			} else
			{

				// With no name, the number is shown under a looser limit than names: over 16
				// characters it becomes its first 14 plus "...", so a 20-digit number shows as 17
				// characters.
				if (!TextUtils.isEmpty(callRecord.getName()))
				{
					String name = callRecord.getName();
					Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
					Matcher matcher = pattern.matcher(name);
					// Names containing a character in U+4E00..U+9FA5 are shown whole; other names
					// over 15 characters become their first 13 plus "...".
					if (matcher.find())
						nameText.setText(callRecord.getName());
					else if (callRecord.getName().length() > 15)
						nameText.setText((new StringBuilder()).append(
								callRecord.getName().substring(0, 13)).append("...")
								.toString());
					else
						nameText.setText(callRecord.getName());
				}
				 else if(records.get(position).getNumber().length() > 16)
				 nameText.setText((new StringBuilder()).append(
				 records.get(position).getNumber().substring(0, 14)).append("...")
				 .toString());
				 else nameText.setText(records.get(position).getNumber());
				 
				// Only a non-empty photo array uses the cached drawable; otherwise the default
				// small contact image is set.
				if (photoBytes != null && photoBytes.length > 0)
				{
					photoDrawable = (BitmapDrawable) photoLoader
							.getDrawableFromData(records.get(position), context);
					photoImage.setBackgroundDrawable(photoDrawable);
				} else
				{
					photoImage
							.setBackgroundResource(R.drawable.contacts_small_photo);
				}
			}
			if (position == focusedPosition)
				view.setBackgroundResource(R.drawable.list_item_clicked_bg);
			else
				view.setBackgroundResource(R.drawable.list_item_bg);
		}
		if (position == focusedPosition)
			view.setBackgroundResource(R.drawable.list_item_clicked_bg);
		else
			view.setBackgroundResource(R.drawable.list_item_bg);
		return view;
	}
}
