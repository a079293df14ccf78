package com.fenberen.musicplayer.ui.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerex.imusic.model.DownloadInfo;
import com.fenberen.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the downloading list: each song with its singer and its download state (waiting,
 * percent done, paused, or to be paid first). The row's menu icon shows only when showMoreIcon.
 */
public class DownloadAdapter extends BaseAdapter {
	private final Activity context;
	private final boolean showMoreIcon;
	private List<DownloadInfo> data = new ArrayList<DownloadInfo>();

	public DownloadAdapter(Activity context, boolean showMoreIcon) {
		this.context = context;
		this.showMoreIcon = showMoreIcon;
	}

	/**
	 * Keeps the caller's list itself, as DownloadingFragment indexes its own list by row position.
	 */
	public void setData(List<DownloadInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_local_music_item, null);
			convertView.findViewById(R.id.catalog).setVisibility(View.GONE);
			convertView.findViewById(R.id.music_playingicon).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.local_more_icon).setVisibility(showMoreIcon ? View.VISIBLE : View.GONE);
		}
		DownloadInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.local_song)).setText(info.musicName);
		((TextView) convertView.findViewById(R.id.local_singer)).setText(info.artist + "  " + stateText(info));
		return convertView;
	}

	private static String stateText(DownloadInfo info) {
		switch (info.state) {
		case DownloadInfo.STATE_WAIT:
			return "等待中";
		case DownloadInfo.STATE_START:
			return "下载中 " + info.percent + "%";
		case DownloadInfo.STATE_PAUSE:
			return "已暂停";
		case DownloadInfo.STATE_ERROR:
			return info.needSubscribe == DownloadInfo.SUBSCRIBE_PRICE ? "付费后下载" : "下载失败";
		default:
			return "";
		}
	}
}
