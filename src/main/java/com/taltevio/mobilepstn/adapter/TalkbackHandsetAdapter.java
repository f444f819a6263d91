/*
 * Shows the base's other handsets by name in the talkback list. The static progressBars list
 * records which row's ProgressBar belongs to which position, so other code can show progress for a
 * given handset. Each constructor resets the list to empty, and getView fills it only as rows are
 * bound. It is therefore valid only for positions bound since the latest adapter was made.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;

//用于播音页面的腰带列表

public final class TalkbackHandsetAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<HandsetEntry> handsets;

    /**
     * Static, so every instance shares it, and each new adapter replaces it with an empty list.
     */
    public static ArrayList<ProgressBar> progressBars;

    public TalkbackHandsetAdapter(Context context, ArrayList<HandsetEntry> handsets)
    {
        this.context = context;
        this.handsets = handsets;
        progressBars = new ArrayList<ProgressBar>();
    }

    @Override
    public int getCount()
    {
        return handsets.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Always null; rows are read from handsets directly in getView.
        return null;
    }

    /**
     * Every row reports id 0, so nothing here tells rows apart by id.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    //进度条使得腰带页面重新get一下

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused, and a new row is inflated only when none is given.
        if (convertView == null)
            convertView = View.inflate(context, R.layout.dial_speak_tohandset_list_item, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_handset);
        ProgressBar progressBar_handset = (ProgressBar) convertView.findViewById(R.id.tv_handset_progressBar);
        // Keeps one progress bar per position by overwriting an existing slot or storing it at its
        // index; positions not bound yet hold null until their row is bound. A row recycled from
        // another position leaves that position empty and hides the progress it showed there.
        int left = progressBars.indexOf(progressBar_handset);
        if (left >= 0 && left != position)
        {
            progressBars.set(left, null);
            progressBar_handset.setVisibility(View.GONE);
        }
        // Padding example: with an empty list and position 2 bound first, two nulls are added and
        // the bar lands at index 2, so the index always equals the position.
        while (progressBars.size() < position)
            progressBars.add(null);
        if (position < progressBars.size())
            progressBars.set(position, progressBar_handset);
        else
            progressBars.add(progressBar_handset);
        HandsetEntry entry = handsets.get(position);
        // trim() is called on the name, so the name must not be null; the size is in scaled
        // pixels.
        tv.setText(entry.getName().trim());
        tv.setTextSize(20);
        return convertView;
    }


}
