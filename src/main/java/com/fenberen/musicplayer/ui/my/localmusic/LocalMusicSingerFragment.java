/*
 * Lists artists loaded asynchronously by MusicInfoManager.getArtistList and opens a
 * LocalMusicOtherSongFragment with the songs of a tapped artist. The first load runs when the
 * fragment first becomes visible, and musicDataChanged reloads. Results arrive on dataHandler, and
 * because they can come before or after createView, both dataHandler and createView build the
 * adapter once both the list and the view exist.
 */
package com.fenberen.musicplayer.ui.my.localmusic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

import java.util.List;

public class LocalMusicSingerFragment extends BaseFragment implements  ILocalFragmentBase {

    private ListView listView;
    private ArtistListAdapter adapter;
    /**
     * The last list delivered to dataHandler; click positions index straight into it because this
     * list has no header.
     */
    private List<MusicInfoManager.Artist> singerList;
    @Override
    public void musicDataChanged() {
        initData();
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    LocalMusicOtherSongFragment fragment = new LocalMusicOtherSongFragment();
                    MusicInfoManager.Artist singer = singerList.get(position);
                    // Name and songs are set before addFragment so the song fragment builds its
                    // letter index from the full list.
                    fragment.setName(singer.name);
                    fragment.setList(singer.musicInfoList);
                    ((BaseActivity)context).addFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {

    }

    /**
     * Limits the visibility-triggered load to the first time the fragment becomes visible.
     */
    private boolean isPrepared = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && !isPrepared) {   //第一次显示并且没有加载过数据的时候才加载数据
                initData();
                isPrepared = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void initData() {
        // Returns at once; the artist list is delivered later to dataHandler.
        MusicInfoManager.getArtistList(getActivity(), false, dataHandler);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * fragment.
     */
    private Handler dataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A null result is ignored, so the previous list and adapter stay in place.
            if (msg.obj == null) {
                return;
            }
            singerList = (List<MusicInfoManager.Artist>) msg.obj;
            // If the view does not exist yet, the list is stored and createView shows it.
            if (listView != null) {
                adapter = new ArtistListAdapter(getActivity(), singerList);
                listView.setAdapter(adapter);
            }
        }
    };

    /**
     * Kept so the click listener can cast it to BaseActivity and add the song fragment.
     */
    private Context context;
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        context = getActivity();
        // 布局整体
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(lp);

        listView = new ListView(getActivity());
        // A transparent cache hint and selector stop the list from drawing a coloured background
        // while scrolling or pressing.
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(new ColorDrawable(0));
        listView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        ColorDrawable sage = new ColorDrawable(0xffd8d9da);
        listView.setDivider(getResources().getDrawable(R.drawable.line_divider));
        listView.setDividerHeight(1);
        linearLayout.addView(listView);
        // Runs only after listView exists, because it installs the click listener on it.
        initEvent();
        // Covers data that arrived before the view was created.
        if (singerList != null) {
            adapter = new ArtistListAdapter(getActivity(), singerList);
            listView.setAdapter(adapter);
        }
        return linearLayout;
    }

    /**
     * 列表适配器
     *
     */
    class ArtistListAdapter extends BaseAdapter {
        private Context context;
        // 数据源
        private List<MusicInfoManager.Artist> data;
        // 构造函数
        public ArtistListAdapter(Context context, List<MusicInfoManager.Artist> data) {
            this.context = context;
            this.data = data;
        }
        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return data == null ? 0 : data.size();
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
            MusicInfoManager.Artist singer = data.get(position);
            ViewHolder holder = null;
            // Rows are recycled; the ViewHolder in the tag saves repeating findViewById for each
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.singer_item, null);
                holder = new ViewHolder();
                initViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(singer.name);
            // An artist with 5 songs shows "5首"; musicInfoList must not be null.
            holder.num.setText(singer.musicInfoList.size()+"首");

            return convertView;
        }

        /**
         * 初始化 加载布局控件
         *
         */
        void initViews(View view, ViewHolder holder) {
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.num = (TextView) view.findViewById(R.id.num);
        }
    }

    /**
     * Holds the two text views of one row, found once in initViews.
     */
    class ViewHolder {
        TextView name;
        TextView num;
    }
}
