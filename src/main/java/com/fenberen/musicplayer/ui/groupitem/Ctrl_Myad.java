/*
 * Builds an auto-rotating banner carousel in the com.fenberen.musicplayer.ui.groupitem package.
 * For each RecommandBannerModel it creates a SimpleDraweeView page with a click handler and a
 * small indicator dot, and an inner adapter feeds these pages to a ViewPager. A single-thread
 * scheduler runs ScrollTask, which advances the shared currentItem index with wraparound and posts
 * a message to a Handler; the handler applies that index to the pager on its own thread. Every
 * page selection, scheduled or swiped, reaches the page listener, which writes currentItem and
 * moves the focused dot. A click routes by the banner's cType and target to purchase, free-flow,
 * web, topic or playlist screens.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.model.RecommandBannerModel;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.util.AsyncImageLoader;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Ctrl_Myad extends LinearLayout {

    private ViewPager viewPager;
    private List<ImageView> imageViews; // 滑动的图片集合

    private List<View> dots; // 图片标题正文的那些点
    private String[] titles; // 图片标题

    private int currentItem = 0; // 当前图片的索引号

    // 定义一个ScheduledExecutorService
    public ScheduledExecutorService scheduledExecutorService;
    /**
     * Banner models; their order fixes the index of each page, its dot and its click handler.
     */
    List<RecommandBannerModel> m_lists;
    Activity m_context;
    /**
     * Row that receives one dot view per banner.
     */
    LinearLayout lindot;

    /**
     * The layout must be inflated before initData, because initData looks up lindot and vp inside
     * it; the scheduler starts only after the pages exist, since ScrollTask reads
     * imageViews.size().
     */
    public Ctrl_Myad(Activity context, List<RecommandBannerModel> lists) {
        super(context);
        m_context = context;
        m_lists = lists;
        asyncImageLoader = new AsyncImageLoader();
        LayoutInflater.from(context)
                .inflate(R.layout.musiclibrary_ctrl_myad, this, true);
        lindot = (LinearLayout) findViewById(R.id.lindot);

        initData(m_lists);
        // The first run comes after 1 second and the rest follow at a fixed rate, so the carousel
        // advances at 1 s, 6 s, 11 s and so on.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每5秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
                TimeUnit.SECONDS);
    }

    private AsyncImageLoader asyncImageLoader;

    /**
     * Any drawable AsyncImageLoader returns is shown at once; otherwise the default image stays up
     * until the callback replaces it, and the callback skips a null view or drawable.
     */
    public void loadImage(String url, ImageView head) {
        Drawable cacheImage = asyncImageLoader.loadDrawable(url,
                new AsyncImageLoader.ImageCallBack() {
                    public void imageLoaded(Drawable imageDrawable) {
                        if (head != null && imageDrawable != null) {
                            head.setImageDrawable(imageDrawable);
                        }
                    }
                });
        if (cacheImage != null) {
            head.setImageDrawable(cacheImage);
        } else {
            // 缓存中没有时先显示默认图片
            head.setImageResource(R.drawable.ic_ad_big_default);
        }
    };

    /**
     * Rebuilds imageViews and dots from lists, one page and one dot per entry, and then binds the
     * pager; j is captured as final so each click listener keeps its own position in lists.
     */
    public void initData(final List<RecommandBannerModel> lists) {

        imageViews = new ArrayList<ImageView>();
        dots = new ArrayList<View>();
        for (int i = 0; i < lists.size(); i++) {
            final  int j = i;
            RecommandBannerModel banner = lists.get(i);
            SimpleDraweeView imageView = new SimpleDraweeView(m_context);
            // Each page gets its own hierarchy, with a 300 ms fade-in when the image arrives.
            GenericDraweeHierarchy hierarchy = new  GenericDraweeHierarchyBuilder(m_context.getResources())
                    .setFadeDuration(300)
                    .build();
            imageView.setHierarchy(hierarchy);
            imageView.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(banner.imgUrl)));
            imageViews.add(imageView);
            imageView.setTag(banner);
            // Analytics label built once per page from the index, an underscore and the name, so
            // index 2 with name N gives "2_N".
            final String tBanner_name = String.valueOf(j).concat("_").concat(banner.name);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When EventHelper.isRubbish returns true for key zx_recommand_ocl with
                        // 600 as its last argument, the click is dropped before any analytics or
                        // navigation.
                        if(EventHelper.isRubbish(m_context, "zx_recommand_ocl", 600l)) {
                            return;
                        }
                        // The Countly call has its own try so that a failure there does not stop
                        // navigation.
                        try {
                            CountlyAgent.onEvent(m_context, "activity_banner_re", new StringBuilder(String.valueOf(j)).append("_").append(lists.get(j).name).toString());
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        //跳转活动
                        if(lists.get(j) != null && lists.get(j).cType != null && lists.get(j).cType.equals("5")) {
                            if(lists.get(j) != null && lists.get(j).target != null && lists.get(j).target.contains("lexiang")) {
                                if (ZXUserUtil.isLogin()) {
                                    CommonData.RunToPurchaseHQ(m_context);
                                } else{
                                    DialogUtil.showGoToLogin(m_context);
                                }
                            } else if(lists.get(j) != null && lists.get(j).target != null && lists.get(j).target.contains("freeflow")){//办理免流量
                                if(ZXUserUtil.isLogin()) {
                                    // Only a last user whose spid equals "001" reaches the
                                    // free-flow screen; other logged-in users get a toast instead.
                                    if (ZXUserUtil.getLastUser().getSpid().equals("001")) {
                                        CommonData.RunToOpenFleeFlow(m_context);
                                    } else {
                                        AppUtils.showToast(m_context,"对不起，该活动只对电信用户。");
                                    }
                                } else {
                                    DialogUtil.showGoToLogin(m_context);
                                }
                            } else {
                                CommonData.RunToWebForAD(m_context, lists.get(j));
                                Constants.um_column_name = new StringBuilder("推荐_banner图_").append(lists.get(j).name).toString();
                            }
                        }
                        //跳转歌单
                        else if(lists.get(j) != null && lists.get(j).target != null && lists.get(j).target.contains("topic")) {
                            // pos starts as the clicked index j and becomes the index of the first
                            // converted topic whose controlId equals the banner's topic id as a
                            // decimal string; id 42 matches controlId "42".
                            List<TopicControlList> sfList = PlayUtil.convertRBModelToTopic(lists);
                            int id = lists.get(j).getTopicId();
                            int pos = j;
                            for (int k = 0; k < sfList.size(); k++) {
                                if (sfList.get(k).controlId.equals(   new StringBuilder(String.valueOf(id)).toString() )) {
                                    pos = k;
                                    break;
                                }
                            }

                            CommonData.RunToTopic(m_context,
                                        new StringBuilder(String.valueOf(id)).toString() , pos, sfList);


                            // The column name is read from lists at pos, the index that was found
                            // in the converted topic list.
                            Constants.um_column_name = new StringBuilder("推荐_banner图_").append(lists.get(pos).name).toString();
                        } else {
                            // Same search against the converted song forms, matching
                            // getBillBordId() to resid; if nothing matches, pos stays j.
                            List<SongForm> sfList = PlayUtil.convertRBModelToSongForm(lists);
                            int id =  lists.get(j).getBillBordId();
                            int pos = j;
                            for (int k = 0; k < sfList.size(); k++) {
                                if ( id == sfList.get(k).resid) {
                                    pos = k;
                                    break;
                                }
                            }
                            CommonData.RunToPlayListForAD(m_context, pos , sfList);
                        }
                        // The Umeng page_banner event is sent after any branch that completes
                        // normally, using the label built at setup; any exception in the handler
                        // is printed and swallowed.
                        MobclickAgent.onEvent(m_context, "page_banner", tBanner_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Indicator dot: a plain 15x15 pixel view with 5-pixel side margins, so each dot takes
            // 25 pixels of row width; its background is set only by the page listener.
            View view = new View(m_context);
            LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
            lp.setMargins(5, 0, 5, 0);
            view.setLayoutParams(lp);
            lindot.addView(view);
            dots.add(view);
        }

        // The adapter and listener are attached after the loop, so the pager sees the complete
        // imageViews list.
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        // 设置一个监听器，当ViewPager中的页面改变时调用
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Serves the prebuilt image views; each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from m_lists, the list the constructor passed to initData, so it
            // matches the size of imageViews.
            return m_lists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removing the view here lets instantiateItem add that same view again later without it
         * still having a parent.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * Remembers the previous page, so only two dots change on each selection.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;

        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Writing currentItem here keeps the auto-scroll in step with swipes: after a swipe to
            // page 2, the next tick moves to page 3.
            currentItem = position;
            // The old dot is reset before the new one is focused; when position equals
            // oldPosition, the focused drawable wins because it is set second.
            dots.get(oldPosition).setBackgroundResource(R.drawable.draw_zf_dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.draw_zf_dot_focused);
            oldPosition = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Runs on the scheduler thread, so it only computes the next index and leaves the change of
     * page to the handler.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // Wraps around to the first page: with 4 images, index 3 becomes (3+1)%4 = 0.
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * the view, so messages from ScrollTask are handled on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message carries no data; the target page is read from currentItem at the time
            // the message is handled.
            viewPager.setCurrentItem(currentItem);
        };

    };

}
