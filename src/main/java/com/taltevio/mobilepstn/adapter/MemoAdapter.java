package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.mobilepstn.utils.DrawableCache;
import com.taltevio.padmobilepstn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The adapter for memos list.
 */
public final class MemoAdapter extends BaseAdapter {

	/**
	 * The checked state of each position.
	 */
	public HashMap<Integer, Boolean> checkedStates;
	/**
	 * The context for activities.
	 */
	private Context ctx;

	/**
	 * The records shown in the list.
	 */
	private List<MediaRecord> memos;

	/**
	 * Whether to show multiple select check boxes
	 */
	private boolean showCheckBoxes;

	/**
	 * The date division format
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * The loaded contact photo.
	 */
	private BitmapDrawable photo;

	/**
	 * The raw photo bytes of the current record.
	 */
	byte[] photoBytes;

	/**
	 * The photo loader .
	 */
	DrawableCache photoLoader = DrawableCache.getInstance();

	/**
	 * The multiple selecte check all box .
	 */
	CheckBox checkAll;

	/**
	 * The highlighted position, -1 for none.
	 */
	private int selectedPosition = -1;

	/**
	 * Instantiates a new memo adapter.
	 * 
	 * @param context The Activity context
	 * @param mMemos The records to show
	 * @param hasChecks Whether to show CheckItem buttons
	 * @param checkAll the multiple selecte check all box
	 */
	public MemoAdapter(Context context, List<MediaRecord> mMemos, boolean hasChecks, CheckBox checkAll) {
		this.ctx = context;
		this.memos = mMemos;
		this.showCheckBoxes = hasChecks;
		this.checkAll = checkAll;
		// Every index starts unchecked. getView unboxes this map, so each position shown needs an
		// entry.
		checkedStates = new HashMap<Integer, Boolean>();

		int length = mMemos.size();
		for (int i = 0; i < length; i++) {
			checkedStates.put(i, false);
		}

	}

	/**
	 * Takes effect the next time rows are bound, and -1 highlights none.
	 */
	public final void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		return memos.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		return memos.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.memo_left_list_item, null);
			holder = new ItemViewHolder();
			holder.container = (LinearLayout) convertView.findViewById(R.id.memo_list_content);
			holder.dateDivision = (TextView) convertView.findViewById(R.id.memo_date_division);
			holder.iconView = (ImageView) convertView.findViewById(R.id.memo_iv_photo);
			holder.numberView = (TextView) convertView.findViewById(R.id.memo_tv_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.memo_checkBox_choose);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// numDate holds the previous record's day. Position 0 keeps the blank literal, which
		// matches no date, so the first row always shows a header.
		String numDate = " ";
		MediaRecord memo = memos.get(position);
		if (position - 1 >= 0) {
			// getDuration values are formatted as millisecond timestamps.
			numDate = memos.get(position - 1).getDuration() + "";
		}
		String lastDate = numDate;
		if (lastDate != " ") {
			numDate = DateFormat.format("yyyy-MM-dd", memos.get(position - 1).getDuration())
					.toString();
		}

		// getMimeType supplies the displayed name or number. When it is empty, getPath is shown
		// instead.
		String phoneNumber = memo.getMimeType();

		// Truncate long names that contain no Chinese characters
		if (!TextUtils.isEmpty(phoneNumber) && phoneNumber != null) {

			// Names containing a character in U+4E00..U+9FA5 are shown whole. Others over 15
			// characters keep 13 plus "...", so a 20-character name shows as 16.
			boolean chinese = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(phoneNumber).find();
			if (chinese || phoneNumber.length() <= 15) {
				holder.numberView.setText(phoneNumber);
			} else {
				holder.numberView.setText(phoneNumber.substring(0, 13) + "...");
			}
		} else if (memo.getPath().startsWith(" ")) {
			holder.numberView.setText("未知号码");
		} else if (memo.getPath().length() > 18) {
			holder.numberView.setText(memo.getPath().substring(0, 16) + "...");
		} else {
			holder.numberView.setText(memo.getPath());
		}
		// photo
		Bitmap defaultImage = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.contacts_small_photo);
		photoBytes = memo.getThumbnail();
		// Only a non-empty thumbnail is decoded through the loader. Otherwise the default contact
		// photo is set.
		if (photoBytes != null && photoBytes.length > 0) {
			this.photo = (BitmapDrawable) photoLoader.getDrawableFromBlob(memos.get(position),
					ctx);
			if (this.photo != null) {
				holder.iconView.setBackgroundDrawable(this.photo);
			} else {
				holder.iconView.setBackgroundResource(R.drawable.contacts_small_photo);
			}
		} else {
			holder.iconView.setBackgroundResource(R.drawable.contacts_small_photo);
		}
		// multiple selection check box
		holder.checkBox.setChecked((checkedStates.get(position)));
		holder.checkBox.setOnClickListener(new CheckItemListener(this, position));
		if (showCheckBoxes) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// date division
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String todayDateString = dateFormat.format(new Date());

		String dateString = DateFormat.format("yyyy-MM-dd", memo.getDuration()).toString();

		// A date header appears when this record's day differs from the previous record's, and
		// today's date is replaced by a fixed label.
		if (!numDate.equals(dateString)) {
			holder.dateDivision.setVisibility(View.VISIBLE);
			if (todayDateString.equals(dateString)) {
				holder.dateDivision.setText("今天");
			} else {
				holder.dateDivision.setText(dateString);
			}
		} else {
			holder.dateDivision.setVisibility(View.GONE);
		}
		// Both branches set the background, so a recycled view never keeps an old highlight.
		if (position == this.selectedPosition) {
			holder.container.setBackgroundResource(R.color.list_item_focused);
		} else {
			holder.container.setBackgroundResource(R.color.list_item_normal);
		}
		return convertView;
	}
}
