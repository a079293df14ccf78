/*
 * Shows a selectable list of MusicInfo entries and draws each row's button as checked or pressed
 * from a map keyed by position. The constructor seeds that map with the given index as checked.
 * Nothing here adds to ringList, so rows appear only once entries are put into that public list
 * from outside.
 */
package com.fenberen.musicplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.fenberen.musicplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicPickerAdapter extends BaseAdapter {
    public RingtoneManager rm;
    public Cursor cursor;
    Context mContext;
    public List<MediaUtil.MusicInfo> ringList = new ArrayList<MediaUtil.MusicInfo>();

    public ListView ringView;

    public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    public int index;
    public boolean firstItemState = true;

    public MusicPickerAdapter(Context context, int i) {
        this.mContext = context;
        this.index = i;
        // firstItemState starts true, so this branch runs on every construction and marks only the
        // passed index.
        if (firstItemState) {
            firstItemState = false;
            map.put(index, true);
        }
    }

    @Override
    public int getCount() {
        return ringList.size();
    }

    @Override
    public Object getItem(int position) {
        return ringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the holder of the most recently bound row.
     */
    public ViewHolder mHodler;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.select_iamgebutton_adapter, null);
            mHodler = new ViewHolder(convertView);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHolder) convertView.getTag();
        }
        // Any mapped value, even false, counts as checked and only a missing key draws pressed;
        // with {3: true}, row 3 is checked and every other row is pressed.
        mHodler.iv.setBackgroundResource((map.get(position) == null ? R.drawable.pressed
                : R.drawable.checked));
        // The row reads name--artist, or just the name when artist is null; a null name leaves the
        // recycled text.
        if (ringList.get(position).name != null) {
            String text = ringList.get(position).name;
            if (ringList.get(position).artist != null) {
                text = text + "--" + ringList.get(position).artist;
            }
            mHodler.tv.setText(text);
        }
        return convertView;
    }

    public static class ViewHolder {

        TextView tv;
        ImageView iv;

        public ViewHolder(View v) {
            tv = (TextView) v.findViewById(R.id.select_imagebtn_ring_tv);
            iv = (ImageView) v.findViewById(R.id.select_imagebtn_btn);
        }

    }
}
