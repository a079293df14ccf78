/*
 * Hosts the local music screen: a ViewPager with song, singer and folder tabs, plus title bar
 * actions for search and for a manual media scan. Tab fragments are cached in viewMaps. Changes
 * reported by MusicInfoManager are passed on to every cached tab that implements
 * ILocalFragmentBase. The scan walks each storage root on a background thread and sends every .mp3
 * file to MediaScannerConnection. pendingScans counts the walk plus each queued file. When the
 * count reaches zero, a "finish" scan is queued, and its callback reloads data from the system
 * media database, tells the song tab to refresh and closes the progress dialog. Progress text
 * reaches the dialog through uiHandler on the main thread.
 */
package com.fenberen.musicplayer.ui.my.localmusic;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.DataConvertUtil;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.my.localmusic.search.LocalSearchResultFragment;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @desc : 本地音乐
 */
public class LocalMusicFragment extends BaseFragment {
    /**
     * Tab positions shared by LocalAdapter.getItem, getPageTitle and the viewMaps keys.
     */
    public static final int INDEX_SONG = 0;
    public static final int INDEX_SINGER = 1;
    public static final int INDEX_FLODER = 2;
    private static final int UPDATE_MSG = 0;
    private static final int INIT_DATA = 111;

    private Context mContext;
    private View mView;
    private PagerSlidingTabStrip titleIndicator;
    private ViewPager pager;
    private LocalAdapter adapter;
    /**
     * Caches one fragment per tab index so getItem returns the same instance each time;
     * notiMusicDataChange iterates it, and onDestroy clears it and sets it to null.
     */
    private Map<Integer, Fragment> viewMaps = new HashMap<Integer, Fragment>();
    int colorId = R.color.player_main_color;
    private RelativeLayout noSongLayout;
    private int statusHeight = 0;

    private DialogManager.MyDialog dialog;
    private TextView dialogMsg;
    /**
     * Registered in createView and removed in onDestroy.
     */
    private MusicInfoManager.MusicDataChangeListener musicDataChangeListener = new MusicInfoManager.MusicDataChangeListener() {
        @Override
        public void musicDataChange() {
            notiMusicDataChange();
        }
    };
    /**
     * Set by the dialog's cancel button and reset by the scan action; read by the scanning thread
     * between storage roots and by every scan callback.
     */
    private boolean isCancel = false;
    /**
     * Scans still outstanding: one for the file walk plus one for each queued file.
     */
    private final AtomicInteger pendingScans = new AtomicInteger();

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
        titlebar.setTitle("本地音乐");

        titlebar.addIcon("搜索", R.drawable.local_title_search, new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                LocalSearchResultFragment fragment = new LocalSearchResultFragment();
                ((HomeMainAcitivity) mContext).addFragment(fragment);
            }
        });

        titlebar.addIcon("扫描", new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                // Clears any earlier cancel so the new scan's callbacks are not ignored.
                isCancel = false;
                initScan();
            }
        });
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.home_local_music, null);
        try {
            initView();
            MusicInfoManager.addMusicDataChangeListeners(musicDataChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.um_column_name = "我的_本地音乐";

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {
        try {
            titleIndicator = (PagerSlidingTabStrip) mView.findViewById(R.id.home_local_title_indicator);
            noSongLayout = (RelativeLayout) mView.findViewById(R.id.home_local_nothing);
            noSongLayout.setVisibility(View.GONE);//默认不显示
            pager = (ViewPager) mView.findViewById(R.id.home_local_viewpager);
            initPageView(titleIndicator);
            setTabsValue(titleIndicator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置标签和滚动栏
     * @param titleIndicator
     */
    private void initPageView(final PagerSlidingTabStrip titleIndicator) {
        try {
            adapter = new LocalAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);
            // A limit of 3 is at least the two neighbours any page can have, so all three tab
            // fragments stay alive once created.
            pager.setOffscreenPageLimit(3);
            titleIndicator.setViewPager(pager);
            titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {

                    try {
                        // Each time the song tab is selected again, it is told to refresh its list
                        // through setChangeList.
                        if (i == 0) {
                            if (adapter != null && adapter.getCount() > 0 && adapter.getItem(0) instanceof LocalMusicSongFragment)
                                ((LocalMusicSongFragment) adapter.getItem(0)).setChangeList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setTabsValue(PagerSlidingTabStrip titleIndicator) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置Tab是自动填充满屏幕的
        titleIndicator.setShouldExpand(true);
        // 设置Tab的分割线颜色
        titleIndicator.setDividerColor(0);
        // 设置底部分割线的高度,传入的是dp
        titleIndicator.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab底部线的高度,传入的是dp
        titleIndicator.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题的字体的大小
        titleIndicator.setTextSize(DataConvertUtil.dip2px(getActivity(), 16));
        // 设置指示条的颜色
        titleIndicator.setIndicatorColorResource(colorId);
        titleIndicator.setTextColor(getResources().getColor(R.color.tittle_level2_text_color_normal));
        titleIndicator.setSelectedTextColorResource(colorId);
        // 取消点击Tab时的背景色
        titleIndicator.setTabBackground(0);
        titleIndicator.setTabSubtextColor(-0x666667, 14);
    }

    private class LocalAdapter extends FragmentStatePagerAdapter {

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case INDEX_SONG:
                    // Creates a tab fragment only on first request; the same instance is returned
                    // after that, and a position outside 0-2 returns null.
                    if (viewMaps.get(INDEX_SONG) == null) {
                        viewMaps.put(INDEX_SONG, new LocalMusicSongFragment());
                    }
                    break;
                case INDEX_SINGER:
                    if (viewMaps.get(INDEX_SINGER) == null) {
                        viewMaps.put(INDEX_SINGER, new LocalMusicSingerFragment());
                    }
                    break;
                case INDEX_FLODER:
                    if (viewMaps.get(INDEX_FLODER) == null) {
                        viewMaps.put(INDEX_FLODER, new LocalMusicFloderFragment());
                    }
                    break;
            }

            return viewMaps.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case INDEX_SONG:
                    title = "歌曲";
                    break;
                case INDEX_SINGER:
                    title = "歌手";
                    break;
                case INDEX_FLODER:
                    title = "文件夹";
                    break;
            }
            return title;
        }
    }

    /**
     * 刷新数据
     */
    private void notiMusicDataChange() {
        // viewMaps is null after onDestroy, so a notification that arrives late does nothing.
        if (viewMaps != null) {
            for (Integer index : viewMaps.keySet()) {
                Object obj = viewMaps.get(index);
                if (obj != null && obj instanceof ILocalFragmentBase) {
                    ((ILocalFragmentBase) obj).musicDataChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mView.destroyDrawingCache();
        viewMaps.clear();
        viewMaps = null;
        pager = null;
        // Unregisters the listener so MusicInfoManager stops calling notiMusicDataChange on a
        // destroyed fragment.
        MusicInfoManager.removeMusicDataChangeListeners(musicDataChangeListener);
        super.onDestroy();
    }

    private void initScan() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.text_just, null);
        dialogMsg = (TextView) view.findViewById(R.id.text);
        dialogMsg.setSingleLine(true);
        dialogMsg.setEllipsize(TextUtils.TruncateAt.END);

        dialogMsg.setText("准备中...");
        int p = BitmapUtil.dip2px(mContext, 6);
        dialogMsg.setPadding(p * 2, p, p * 3, p);
        // The file walk starts before the dialog is built; its updates go through uiHandler and
        // therefore run on the main thread.
        new Thread() {
            @Override
            public void run() {
                scanLocalMusic();
            }
        }.start();

        dialog = new DialogManager.MyDialog(mContext);
        dialog.setTitle("歌曲扫描中...");
        dialog.setContentView(view);
        dialog.setCancelButton(new DialogManager.IClickListener() {
            public boolean click(Dialog dialog, View view) {
                // Only sets the flag: the walk stops at the next storage root, and any scan
                // callback after this returns without updating the dialog or queuing "finish".
                isCancel = true;
                return true;
            }
        });

        dialog.show();
    }

    protected void scanLocalMusic() {
        List<String> paths = FileUtils.getStoragePathList(mContext);
        // The extra 1 stands for the walk itself, so callbacks that finish during the walk cannot
        // bring the count to zero early.
        pendingScans.set(1);

        for (String path : paths) {
            // Returning here skips the final decrement, so a canceled scan never queues "finish".
            if (isCancel)
                return;
            File filePath = new File(path);
            getFiles(filePath);
        }

        // A dummy "finish" path is queued once the walk is done and every file has reported back,
        // so its callback marks the end of the scan.
        if (pendingScans.decrementAndGet() == 0)
            updateMediaFile("finish");
    }

    private void getFiles(File filePath) {
        // listFiles returns null for an unreadable or non-directory path, which ends that branch.
        File[] files = filePath.listFiles();

        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            // Recurses into directories that are visible, readable and not named "Android". Every
            // other entry, including hidden or unreadable directories, falls to the else branch,
            // and only names ending in ".mp3" or ".MP3" are queued.
            if (files[i].isDirectory() && !files[i].isHidden() && files[i].canRead() && !"Android".equals(files[i].getName())) {
                getFiles(files[i]);
            } else {
                String displayName = files[i].getName();
                if (displayName.endsWith(".mp3") || displayName.endsWith(".MP3")) {
                    // Counted before scanFile is called, so the callback's decrement always has a
                    // matching increment. Example: the walk queues two files, so the count goes 1
                    // → 2 → 3. Two callbacks bring it to 1, and the walk's own decrement brings it
                    // to 0 and queues "finish". The same total holds in any order.
                    pendingScans.incrementAndGet();
                    updateMediaFile(files[i].getAbsolutePath());
                }
            }
        }
    }

    private void updateMediaFile(String filename) {
        // No MIME types are passed; every result, including the "finish" marker, comes back
        // through scanCompletedListener.
        MediaScannerConnection.scanFile(mContext, new String[]
                {filename}, null, scanCompletedListener);
    }

    MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (isCancel)
                return;
            // The marker path is accepted with or without a leading slash.
            if ("finish".equals(path) || "/finish".equals(path)) {
                // The reply handler runs on the main looper, so dismissing the dialog and showing
                // the toast happen on the UI thread.
                MusicInfoManager.updateFromSystemDB(mContext, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // what 0 posts the completion text, updates MusicInfoManager, signals
                            // the song tab's handler if one is set, and dismisses the dialog; any
                            // other what only shows a toast and leaves the dialog open.
                            case 0:
                                uiHandler.obtainMessage(UPDATE_MSG, "歌曲扫描完成").sendToTarget();
                                MusicInfoManager.update(mContext, true);
                                //通知歌曲列表刷新
                                if(LocalMusicSongFragment.updateSong!=null)
                                    LocalMusicSongFragment.updateSong.sendEmptyMessage(0);
                                dialog.dismiss();
                                break;
                            default:
                                AppUtils.showToastOK(mContext, "歌曲扫描完成");
                        }
                    }
                }, false);
            } else {
                // Shows the scanned file's path as progress, then counts it done; the last of the
                // walk or the file callbacks to finish queues "finish".
                uiHandler.obtainMessage(UPDATE_MSG, path).sendToTarget();
                if (pendingScans.decrementAndGet() == 0)
                    updateMediaFile("finish");
            }
        }
    };

    /**
     * Bound to the main looper so that messages posted from the scan thread and from scan
     * callbacks update dialogMsg on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_MSG:
                    dialogMsg.setText((String) msg.obj);
                    break;
            }
        }
    };

}
