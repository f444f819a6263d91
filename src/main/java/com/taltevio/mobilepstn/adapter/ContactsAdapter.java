/*
 * List adapter for the contacts list. Each ContactInfo row shows a photo and a display name, and
 * the first row of each group also shows a letter header derived from the contact's group string.
 * Rows are reused through a ContactViewHolder in the view's tag, and a focused position is
 * highlighted. findPositionByLetter lets callers jump to the first contact under a letter.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.DrawableCache;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public final class ContactsAdapter extends BaseAdapter {

	private BitmapDrawable photoDrawable;
	/**
	 * -1 leaves every row unhighlighted until setFocusedPosition is called.
	 */
	private int focusedPosition = -1;
	public static int maxDisplayLength = 10;
	DrawableCache photoLoader;
	private List<ContactInfo> records;
	private Context context;
	byte[] photo;

	public ContactsAdapter(Context context, List<ContactInfo> list) {
		records = list;
		this.context = context;
		photoLoader = DrawableCache.getInstance();
	}

	/**
	 * letter is a character code compared with the uppercased first character of each group. Returns
	 * the first matching position, or -1 if none match. Every group must be non-empty. For
	 * example, 66 ('B') finds the first group starting with b or B.
	 */
	public final int findPositionByLetter(int letter) {
		for (int j = 0; j < getCount(); j++)
			if (records.get(j).getGroup().toUpperCase()
					.charAt(0) == letter)
				return j;

		return -1;
	}

	public final void setFocusedPosition(int focusedposition) {
		focusedPosition = focusedposition;
	}

	public final int getCount() {
		return records.size();
	}

	public final Object getItem(int position) {
		return records.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		String lastLetter = "";
		// Only a recycled view that is a RelativeLayout is reused; any other view, or none, is
		// replaced by a freshly inflated row with a new holder.
		if (convertView != null && (convertView instanceof RelativeLayout)) {
			holder = (ContactViewHolder) convertView.getTag();
		} else {
			convertView = View
					.inflate(context, R.layout.contacts_left_list_item, null);
			holder = new ContactViewHolder();
			holder.photoImage = (ImageView) convertView
					.findViewById(R.id.contacts_iv_photo);
			holder.letterDivision = (TextView) convertView
					.findViewById(R.id.contacts_letter_division);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.contacts_tv_name);
			holder.background = (RelativeLayout) convertView
					.findViewById(R.id.rl_backgroud);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.contacts_list_item);
			convertView.setTag(holder);
		}
		// With an empty list the row is returned without any data bound.
		if (!records.isEmpty()) {
			ContactInfo contactInfo = records.get(position);
			photo = contactInfo.getPhoto();
			// The colour and background are reset on every bind because a favorite row turns the
			// text white on gray and its view may be reused.
			holder.nameText.setTextColor(Color.parseColor("#494949"));
			holder.background.setBackgroundColor(Color.TRANSPARENT);
			// Only a non-empty photo array uses the cached drawable; a null or zero-length one
			// falls back to the default small contact image.
			if (photo != null && photo.length > 0) {
				photoDrawable = (BitmapDrawable) photoLoader
						.getDrawableFromInfo(records.get(position), context);
				holder.photoImage.setBackgroundDrawable(photoDrawable);
			} else {
				holder.photoImage
						.setBackgroundResource(R.drawable.contacts_small_photo);
			}

			String name = contactInfo.getName();
			// An empty name falls back to the first phone number when the contact has one.
			if (TextUtils.isEmpty(name) && contactInfo.getPhoneNumbers().size() != 0)
				name = contactInfo.getPhoneNumbers().get(0).getNumber();
			Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
			Matcher matcher = pattern.matcher(name);
			// Names containing a character in U+4E00..U+9FA5, or of at most 15 characters, are
			// shown whole. A 20-character Latin name becomes its first 13 characters plus "...",
			// 16 in all.
			if (matcher.find() || name.length() <= 15)
				holder.nameText.setText(name);
			else
				holder.nameText.setText((new StringBuilder()).append(
						name.substring(0, 13)).append("...")
						.toString());

			String currentPinYin = MiscUtils.getFirstLetter(records.get(position).getGroup());
			// Each row compares the first letter of its group, from MiscUtils.getFirstLetter, with
			// the previous row's. Position 0 compares against a single space, so a header appears
			// at the start of each run of the same letter.
			if (position - 1 >= 0)
				lastLetter = MiscUtils.getFirstLetter(records.get(position - 1).getGroup());
			else
				lastLetter = " ";
			// The favorite flag is cleared once the gray highlight is applied, so the highlight
			// lasts only until this row is bound again.
			if (records.get(position).isFavorite()) {
				holder.background.setBackgroundColor(Color.GRAY);
				holder.nameText.setTextColor(Color.WHITE);
				records.get(position).setFavorite(false);
			}
			if (!lastLetter.equals(currentPinYin)) {
				holder.letterDivision.setVisibility(View.VISIBLE);
				holder.letterDivision.setText(currentPinYin);
			} else {
				holder.letterDivision.setVisibility(View.GONE);
			}
			if (position == focusedPosition) {
				holder.itemLayout.setBackgroundResource(R.drawable.list_item_clicked_bg);
			} else {
				holder.itemLayout.setBackgroundResource(R.drawable.list_item_bg);
			}

		}
		return convertView;
	}
}
