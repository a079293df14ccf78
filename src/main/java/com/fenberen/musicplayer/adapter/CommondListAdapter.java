/*
 * Lists MySong rows in musicitem_ll with song and singer names, a highlight for the song the
 * player is on, an HQ badge and a more button that opens the song's menu. On each bind, getView
 * gets the current song from MusicPlayManager's play model and compares its resID with the row's
 * resId. The adapter holds the caller's list itself rather than a copy, so later changes to that
 * list appear once the list view refreshes.
 */
package com.fenberen.musicplayer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;

public class CommondListAdapter extends BaseAdapter {
    private Activity context;
    private List<MySong> data = new ArrayList<MySong>();

    private long playingRes = 0;

    /**
     * These are colour resource ids, resolved on each bind; a playing row uses the select colour
     * on both lines, while other rows use separate colours for song and singer.
     */
    int selectColor = R.color.ring_select_red;
    int unselectColor = R.color.v6_deep_color;
    int unselectColorName = R.color.v6_gray_color;

    public CommondListAdapter(Activity context,ArrayList<MySong> songs) {
        this.context = context;
        this.data = songs;
    }

    public void setPlayingResId(int resId) {
        this.playingRes = resId;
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
        // Without a context the row cannot be inflated, so null is returned.
        if (context == null)
            return null;

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.musicitem_ll, null);
            viewHolder = new ViewHolder();
            initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        initViews(convertView, viewHolder);
        MySong resBase = data.get(position);
        // A null entry returns the view untouched, so a recycled row keeps its earlier content.
        if (resBase == null)
            return convertView;
        final MySong song = resBase;

        // A null name leaves the text the recycled row already had.
        if (song.song_name != null)
            viewHolder.txtsong.setText(song.song_name);

        if (song.singer_name != null)
            viewHolder.txtsinger.setText(song.singer_name);
        // Both colours are set on every bind because a recycled row may carry another song's
        // highlight; with no play model, every row gets the unselected colours.
        if (MusicPlayManager.getInstance(context).getPlayModel() != null
                && MusicPlayManager.getInstance(context).getPlayModel().resID == song.resId) {
            viewHolder.txtsong.setTextColor(context.getResources().getColor(selectColor));
            viewHolder.txtsinger.setTextColor(context.getResources().getColor(selectColor));
        } else {
            viewHolder.txtsong.setTextColor(context.getResources().getColor(unselectColor));
            viewHolder.txtsinger.setTextColor(context.getResources().getColor(unselectColorName));
        }
        // hasHQ must not be null. The HQ badge is shown or hidden here on every bind, because
        // rows are recycled.
        if (song.hasHQ.equals("1"))
            viewHolder.is_hq_img.setVisibility(View.VISIBLE);
        else
            viewHolder.is_hq_img.setVisibility(View.GONE);
        // The listener is replaced on every bind so it captures this row's song; the song is
        // converted to a play model twice, once for the menu target and once for building its
        // entries.
        viewHolder.imgmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlayListMenuUtil.showMenu(context, PlayUtil.convertSongToPlayModel(song), song, PlayListMenuUtil.getOnlineListMenuData(PlayUtil.convertSongToPlayModel(song)));

            }
        });

        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.is_hq_img = (ImageView) convertView.findViewById(R.id.is_hq_img);
        viewHolder.imgmore = (ImageView) convertView.findViewById(R.id.imgmore);
        viewHolder.imglogo = (ImageView) convertView.findViewById(R.id.playlist_item_more);
        viewHolder.txtsong = (TextView) convertView.findViewById(R.id.txtsong);
        viewHolder.txtsinger = (TextView) convertView.findViewById(R.id.txtsinger);
    }


    class ViewHolder {
        TextView txtsong;
        TextView txtsinger;
        ImageView imgmore;
        ImageView is_hq_img;
        ImageView imglogo;
        LinearLayout itemLayout;
    }

}
