/*
 * Lists LyricModel entries, one lyric_item row each, showing the song name and singer, with the
 * child views cached in a ViewHolder kept in the row's tag. setData swaps in the caller's list
 * without notifying the list view, so a refresh must follow before the rows change.
 */
package com.fenberen.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.LyricModel;

import java.util.ArrayList;
import java.util.List;

public class LyricAdapter extends BaseAdapter {
    private List<LyricModel> data = new ArrayList<LyricModel>();
    private Context context;

    public LyricAdapter(Context context) {
		this.context = context;
    }

    public void setData(List<LyricModel> data) {
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder;
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.lyric_item, null);
    		viewHolder = new ViewHolder();
    		initViews(convertView, viewHolder);
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();
		}
        // The entry at this position must be non-null, since its fields are read without a check.
        final LyricModel mLyricModel = data.get(position);
		viewHolder.txtsong.setText(mLyricModel.songName);
		viewHolder.txtsinger.setText(mLyricModel.singer);
    	return convertView;
    }
    
    /**
     * Runs once per inflated view; recycled views reuse the holder from their tag.
     */
    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.txtsong = (TextView) convertView.findViewById(R.id.txtsong);
        viewHolder.txtsinger = (TextView) convertView.findViewById(R.id.txtsinger);
    }
    
    class ViewHolder {
        TextView txtsong;
        TextView txtsinger;
    }
    
}
