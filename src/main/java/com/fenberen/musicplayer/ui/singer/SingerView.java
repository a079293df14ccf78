/*
 * Hosts a three-tab pager of singer lists for one country, with pages 0, 1 and 2 backed by
 * SingerListview instances for types "1", "2" and "3". Page views are built lazily in
 * instantiateItem and cached through soft references in mainViewMaps; page 0 loads as soon as it
 * is built, while pages 1 and 2 keep their load callbacks in public fields that onPageSelected
 * fires. Tab clicks and swipes both end in setMainTabSelected, which highlights the chosen tab and
 * moves the pager.
 */
package com.fenberen.musicplayer.ui.singer;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SingerView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView tvOnlineText1, tvOnlineText2, tvOnlineText3;
    private ImageView ivOnlineUnderline1, ivOnlineUnderline2, ivOnlineUnderline3;
    private RelativeLayout rlOnlineBtn1, rlOnlineBtn2, rlOnlineBtn3;
    private ViewPager viewPager;


    /**
     * Page indices double as ViewPager positions and as the keys of mainViewMaps.
     */
    private static final int PAGE_MAN = 0;
    private static final int PAGE_WOMAN = 1;
    private static final int PAGE_MIX = 2;

    /**
     * Must equal the number of positions instantiateItem handles, since any other position finds
     * no map entry.
     */
    private static final int MAIN_PAGE_COUNT = 3;

    /**
     * Soft references let the garbage collector drop a page view; instantiateItem then builds a
     * new list, which loses the loaded data and, for pages 1 and 2, replaces the stored callback.
     */
    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

    private Activity context;

    private String country;

    public SingerView(Activity context, String country) {
        super(context);
        this.context = context;
        this.country = country;
        LayoutInflater.from(context).inflate(R.layout.singerframent, this);
        initViews();
        initEvents();
        // Called after initEvents so the pager already has its adapter; page 0 loads itself in
        // instantiateItem, not through onPageSelected.
        setMainTabSelected(PAGE_MAN);
    }

    private void initViews() {
        tvOnlineText1 = (TextView) findViewById(R.id.tvOnlineText1);
        tvOnlineText2 = (TextView) findViewById(R.id.tvOnlineText2);
        tvOnlineText3 = (TextView) findViewById(R.id.tvOnlineText3);

        ivOnlineUnderline1 = (ImageView) findViewById(R.id.ivOnlineUnderline1);
        ivOnlineUnderline2 = (ImageView) findViewById(R.id.ivOnlineUnderline2);
        ivOnlineUnderline3 = (ImageView) findViewById(R.id.ivOnlineUnderline3);

        rlOnlineBtn1 = (RelativeLayout) findViewById(R.id.rlOnlineBtn1);
        rlOnlineBtn2 = (RelativeLayout) findViewById(R.id.rlOnlineBtn2);
        rlOnlineBtn3 = (RelativeLayout) findViewById(R.id.rlOnlineBtn3);

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
    }

    private void initEvents() {
        rlOnlineBtn1.setOnClickListener(this);
        rlOnlineBtn2.setOnClickListener(this);
        rlOnlineBtn3.setOnClickListener(this);

        viewPager.setAdapter(new MainViewPagerAdapter());
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Fires the stored callback for pages 1 and 2, which fetches only on that list's first call;
     * the field must already have been set by instantiateItem for that page, or the call throws.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case PAGE_MAN:
                setMainTabSelected(PAGE_MAN);
                break;
            case PAGE_WOMAN:
                mFreshWomanListview.freshView();
                setMainTabSelected(PAGE_WOMAN);
                break;
            case PAGE_MIX:
                mFreshMXListview.freshView();
                setMainTabSelected(PAGE_MIX);
                break;


            default:
                break;
        }
    }

    /**
     * Tab clicks only change the selection; the pager's resulting page change reaches
     * onPageSelected, which triggers loading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlOnlineBtn1:
                setMainTabSelected(PAGE_MAN);
                break;
            case R.id.rlOnlineBtn2:
                setMainTabSelected(PAGE_WOMAN);
                break;
            case R.id.rlOnlineBtn3:
                setMainTabSelected(PAGE_MIX);
                break;
            default:
                break;
        }
    }

    /**
     * Lets this view ask a SingerListview to start its first load without holding the list itself.
     */
    public interface CallBackFresh {
        public void freshView();
    }

    public CallBackFresh mFreshWomanListview;
    public CallBackFresh mFreshMXListview;


    /**
     * Greys every tab and hides every underline, then highlights only the chosen one and scrolls
     * the pager there; an unknown index leaves all tabs grey. onPageSelected calls back into this
     * method with the page already current, so setCurrentItem asks for no change there.
     */
    private void setMainTabSelected(int pageIndex) {
        ivOnlineUnderline1.setVisibility(View.INVISIBLE);
        ivOnlineUnderline2.setVisibility(View.INVISIBLE);
        ivOnlineUnderline3.setVisibility(View.INVISIBLE);
        tvOnlineText1.setTextColor(getResources().getColor(R.color.gray));
        tvOnlineText2.setTextColor(getResources().getColor(R.color.gray));
        tvOnlineText3.setTextColor(getResources().getColor(R.color.gray));
        switch (pageIndex) {
            case PAGE_MAN:

                ivOnlineUnderline1.setVisibility(View.VISIBLE);
                if (tvOnlineText1 != null) {
                    tvOnlineText1.setTextColor(getResources().getColor(R.color.iting_v2_title_color));
                }
                viewPager.setCurrentItem(PAGE_MAN, true);
                break;
            case PAGE_WOMAN:
                ivOnlineUnderline2.setVisibility(View.VISIBLE);
                if (tvOnlineText2 != null) {
                    tvOnlineText2.setTextColor(getResources().getColor(R.color.iting_v2_title_color));
                }
                viewPager.setCurrentItem(PAGE_WOMAN, true);
                break;
            case PAGE_MIX:
                ivOnlineUnderline3.setVisibility(View.VISIBLE);
                if (tvOnlineText3 != null) {
                    tvOnlineText3.setTextColor(getResources().getColor(R.color.iting_v2_title_color));
                }
                viewPager.setCurrentItem(PAGE_MIX, true);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same tab mapping as onClick.
     */
    public void onClickMusicLibTittle(View v) {
        switch (v.getId()) {
            case R.id.rlOnlineBtn1:
                setMainTabSelected(PAGE_MAN);
                break;
            case R.id.rlOnlineBtn2:
                setMainTabSelected(PAGE_WOMAN);
                break;
            case R.id.rlOnlineBtn3:
                setMainTabSelected(PAGE_MIX);
                break;
            default:
                break;
        }
    }

    /**
     * Serves the three pages from mainViewMaps, creating a page only when its cached view is
     * missing or was collected.
     */
    class MainViewPagerAdapter extends PagerAdapter {


        public String musickey = "MusicLib";

        @Override
        public int getCount() {
            return MAIN_PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its view, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {

                case PAGE_MAN:
                    // Page 0 starts loading at once because it is the first page shown and
                    // onPageSelected has no load call for it.
                    if (mainViewMaps.get(PAGE_MAN) == null || mainViewMaps.get(PAGE_MAN).get() == null) {
                        SingerListview v = new SingerListview(context,country, "1");
                        mainViewMaps.put(PAGE_MAN, new SoftReference<View>(v));
                        v.getCallBackFresh().freshView();
                    }
                    break;
                case PAGE_WOMAN:
                    if (mainViewMaps.get(PAGE_WOMAN) == null || mainViewMaps.get(PAGE_WOMAN).get() == null) {
                        SingerListview v = new SingerListview(context,country, "2");
                        // Only the callback is stored here; loading waits until the page is
                        // selected.
                        mFreshWomanListview = v.getCallBackFresh();
                        mainViewMaps.put(PAGE_WOMAN, new SoftReference<View>(v));
                    }
                    break;
                case PAGE_MIX:
                    if (mainViewMaps.get(PAGE_MIX) == null || mainViewMaps.get(PAGE_MIX).get() == null) {
                        SingerListview v = new SingerListview(context, country,"3");
                        mFreshMXListview = v.getCallBackFresh();
                        mainViewMaps.put(PAGE_MIX, new SoftReference<View>(v));
                    }
                    break;
                default:
                    break;
            }

            // Reuses a cached view as is, so a page returning after destroyItem shows its earlier
            // data without a new request.
            View view = mainViewMaps.get(position).get();
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        // 删除（回收）一个view对象
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in mainViewMaps, so a later
            // instantiateItem can reuse it.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }


}
