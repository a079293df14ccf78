/*
 * Shows the local music folders as a list tab and opens a folder's songs when a row is tapped. The
 * folder list is requested from MusicInfoManager.getFolderList the first time the tab becomes
 * visible, and again on every musicDataChanged call. Results come back through dataHandler as the
 * message object. dataHandler keeps the list in floderList and binds a new adapter if the ListView
 * already exists; otherwise createView binds the kept list when it builds the view. A tap reads
 * floderList at the tapped position, so the list and the adapter must stay in step.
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

/**
 * @desc : 本地音乐文件夹列表
 */
public class LocalMusicFloderFragment extends BaseFragment implements ILocalFragmentBase {

    private ListView listView;
    private List<MusicInfoManager.Folder> floderList;
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the fragment. A message whose obj is null is ignored, and the previous list and
     * adapter stay in place.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                floderList = (List<MusicInfoManager.Folder>) msg.obj;
                if (listView != null) {
                    // If the view is not yet created, the list is kept but no adapter is set;
                    // createView applies it when it runs later.
                    listView.setAdapter(new FloderListAdapter(getActivity(), floderList));
                }
            }
        };
    };
    /**
     * Becomes true after the first load, so later visibility changes do not request the folder
     * list again; data-change reloads come only through musicDataChanged.
     */
    private boolean isPrepared = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // Loads only when the tab turns visible and has not loaded before; hiding the tab
            // never triggers a load.
            if (isVisibleToUser && !isPrepared) {
                initData();
                isPrepared = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    void initData() {
        MusicInfoManager.getFolderList(getActivity(), false, dataHandler);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    LocalMusicOtherSongFragment fragment = new LocalMusicOtherSongFragment();
                    // The position is used directly as an index into floderList; if the list is
                    // still null or the index is out of range, the exception is caught and printed
                    // and nothing opens.
                    MusicInfoManager.Folder floder = floderList.get(position);
                    fragment.setName(floder.name);
                    fragment.setList(floder.musicInfoList);
                    ((BaseActivity) context).addFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 数据改变回调
     */
    @Override
    public void musicDataChanged() {
        // Runs whether or not the tab has been shown, so a data change can load the folders before
        // isPrepared is set.
        initData();
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParames = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParames);

        listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(getResources().getDrawable(R.drawable.line_divider));
        listView.setDividerHeight(1);

        linearLayout.addView(listView);

        // The click listener is attached before any adapter, and an adapter is bound here only if
        // dataHandler has already delivered a list.
        initEvent();
        if (floderList != null) {
            listView.setAdapter(new FloderListAdapter(getActivity(), floderList));
        }
        return linearLayout;
    }

    /**
     * 文件夹列表
     */
    class FloderListAdapter extends BaseAdapter {
        private Context context;
        private List<MusicInfoManager.Folder> data;

        public FloderListAdapter(Context context, List<MusicInfoManager.Folder> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView asks for no items.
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
            ViewHolder holder;
            MusicInfoManager.Folder floder = data.get(position);

            if (convertView == null) {
                // Reuses the singer row layout, inflated without a parent; rows are recycled
                // through the ViewHolder kept in the view tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.singer_item, null);
                holder = new ViewHolder();
                initViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(floder.name);
            // Second line shows the song count followed by the folder path, e.g. 12 songs under
            // /sdcard/Music gives "12首 /sdcard/Music".
            holder.num.setText(floder.musicInfoList.size() + "首" + " " + floder.path);

            return convertView;
        }

        void initViews(View view, ViewHolder holder) {
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.num = (TextView) view.findViewById(R.id.num);
            // The folder icon in the shared row layout is turned on for every row this adapter
            // builds.
            view.findViewById(R.id.img_floder).setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        TextView name;
        TextView num;
    }
}
