/*
 * A ListView that shows a sliding window over a larger data set. setListData prepends rows to
 * allData and copies at most getWindowSize()*keepWindowNum of them into showData for the
 * WindowAdapter. On each scroll-state change at the top (after a downward finger drag) or the
 * bottom, showNewData computes an index range and starts an AsyncTask that calls
 * IGetNewData.getNewData off the UI thread. The task then merges the batch into showData, trims it
 * and calls setData. One fixed header and one fixed footer container are added in init, and
 * progressView is placed inside them while a load runs.
 */
package com.telmerex.globalLibrary.view.listView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 具有窗口滑动功能的ListView
 * <p/>
 * <p/>
 * 使用时需设置窗口大小、保持窗口数。
 * *需要通过IGetNewData接口获取窗口之外的数据
 * <p/>
 * 注意：
 * *WindowAdapter与WindowListView搭配使用。
 * *WindowAdapter.setData（List）函数加载的数据为窗口当前应有的数据
 */
public class WindowListView extends ListView {

    /**
     * Captured in setAdapter because getAdapter() returns the header/footer wrapper, not the
     * WindowAdapter, once header or footer views exist, and init always adds both.
     */
    private WindowAdapter mAdapter;

    /**
     * Caller listeners; the listeners registered on super in init stay installed and forward every
     * event to these.
     */
    private AbsListView.OnScrollListener mScrollListener;
    private View.OnTouchListener mTouchListener;


    //是否向上滚动ListView
    private boolean scrollUp = false;
    //当前窗口第一条数据索引
    private int firstDataIndex = 0;
    //显示滑动窗口的数据
    private List showData = new ArrayList();
    //所有数据
    private List allData = new ArrayList();
    //窗口要保留的数据量
    private int keepWindowNum = 0;
    /**
     * Last visibleItemCount reported by onScroll; read by the bottom-edge test and by
     * getWindowSize.
     */
    private int visibleItemTotal;
    /**
     * Configured records per window; getWindowSize may replace it with a larger value when few
     * windows cover the visible rows.
     */
    private int windowSize;

    //获取新数据接口
    private IGetNewData iGetNewData;
    //滑动窗口补齐数据时显示的控件
    private View progressView;

    //header、footer为固定容器，只替换其中的内容
    private LinearLayout header, footer;

    public WindowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the fixed header and footer once, before any adapter is set.
        init();
    }

    private void init() {
        header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        super.addHeaderView(header);//默认header总是显示且一直保留，只刷新其内容，不删除header本身

        footer = new LinearLayout(getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        // Custom footers and progressView go inside this container rather than becoming extra list
        // rows.
        super.addFooterView(footer);

        //捕获onScrollStateChanged && onScroll事件
        super.setOnScrollListener(new OnScrollListener() {
            // Cached from the latest onScroll, because onScrollStateChanged receives no position
            // arguments.
            private int totalItemCount;
            private int firstVisibleItem;

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(absListView, scrollState);
                }

                //loading view未显示在header或者footer中时才加载
                if (keepWindowNum > 0 && windowSize > 0 && iGetNewData != null) {
                    if (progressView == null || progressView.getParent() == null) {
                        // scrollUp reflects only the last finger lift, so direction is that of the
                        // most recent drag.
                        if (scrollUp) {
                            if (firstDataIndex > 0 && firstVisibleItem == 0) {//起始索引大于0，滑动到第一条显示
                                WindowAdapter adapter = getWindowAdapter();
                                if (adapter != null) {
                                    //获取前一个窗口的数据
                                    showNewData(true);
                                }
                            }
                        } else {
                            // Bottom test in list positions, which include the header and footer
                            // rows: e.g. firstVisibleItem 15 + 6 visible >= 21 total starts the
                            // next load.
                            if (firstVisibleItem + visibleItemTotal >= totalItemCount) {
                                WindowAdapter adapter = getWindowAdapter();
                                if (adapter != null) {
                                    //获取后一个窗口的数据
                                    showNewData(false);
                                }
                            }
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleItemTotal = visibleItemCount;
                this.firstVisibleItem = firstVisibleItem;
                this.totalItemCount = totalItemCount;
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        //用户触屏事件
        super.setOnTouchListener(new OnTouchListener() {
            private float y;
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A larger y on lift means the finger moved down the screen, which moves
                        // the list toward earlier rows; an unmoved finger counts as downward
                        // scrolling.
                        scrollUp = motionEvent.getY() > y;
                        break;
                }
                // Returning false by default lets ListView handle the touch and keep scrolling.
                if (mTouchListener != null) {
                    return mTouchListener.onTouch(view, motionEvent);
                } else {
                    return false;
                }
            }

        });

        //默认滑动窗口时，最后显示view
        progressView = getDefaultProgressView();
    }

    private WindowAdapter getWindowAdapter() {
        WindowAdapter adapter = null;
        if (mAdapter != null) {
            adapter = mAdapter;
        } else if (getAdapter() instanceof WindowAdapter) {
            adapter = (WindowAdapter) getAdapter();
        }
        return adapter;
    }

    /**
     * 获取最近一个窗口的数据
     *
     * @param isPre true表示前一个窗口，false表示后一个窗口
     */
    private void showNewData(boolean isPre) {
        if (showData == null) {
            showData = new ArrayList();
        }
        // With windowing off, showData mirrors allData and nothing is fetched.
        if (windowSize <= 0 || keepWindowNum <= 0) {
            //不需要双向加载 showData = allData
            showData.clear();
            showData.addAll(allData);
            return;
        }

        // Example, previous: firstDataIndex 40, wSize 20 gives begin 20, end 40. Next: last
        // visible position 25 with one header gives 25 rows shown; min with showData.size() caps
        // it when the footer row is visible, so begin 65, end 85.
        final int wSize = getWindowSize();
        final int begin = isPre ? (firstDataIndex - wSize) : (firstDataIndex
                + Math.min(getLastVisiblePosition() - getHeaderViewsCount() + 1, showData.size()));
        final int end = isPre ? firstDataIndex : (begin + wSize);

        if (progressView != null) {//需要显示正在加载数据view
            if (isPre) {
                // Put the indicator in the header and jump to the top so it is on screen.
                addHeaderView(progressView);
                setSelection(0);
            } else {
                // Position is read before adding the footer content, then the list selects the row
                // after it so the indicator scrolls into view.
                int lasIndex = getLastVisiblePosition();
                addFooterView(progressView);
                setSelection(lasIndex + 1);
            }
        }
        // AsyncTask parameters are all Integer, so direction travels as 1 for next and 0 for
        // previous.
        new newData().execute(begin, end, isPre ? 0 : 1);
    }

    /**
     * doInBackground runs the data callback on a worker thread; onPostExecute updates fields and
     * the adapter on the UI thread.
     */
    private class newData extends AsyncTask<Integer, Void, List<Object>> {
        private boolean isNext;

        @Override
        protected List<Object> doInBackground(Integer... param) {
            int begin = param[0];
            int end = param[1];
            isNext = param[2] == 1;
            return iGetNewData.getNewData(begin, end);
        }

        @Override
        protected void onPostExecute(List<Object> objects) {
            // The indicator may sit in either container; each remove call does nothing where it is
            // absent.
            if (progressView != null) {
                removeFooterView(progressView);
                removeHeaderView(progressView);
            }
            // Skips null or empty batches and any batch already present as a contiguous run in
            // showData, compared with equals.
            if (objects != null && objects.size() > 0 && Collections.indexOfSubList(showData, objects) == -1) {
                // The index moves by at most one window: a 25-row batch with window 20 shifts
                // firstDataIndex by 20, and the result is clamped at 0.
                int windowSize = objects.size();
                if (windowSize > getWindowSize()) {
                    windowSize = getWindowSize();
                }

                if (isNext) {
                    firstDataIndex += windowSize;
                } else {
                    firstDataIndex -= windowSize;
                }
                firstDataIndex = firstDataIndex < 0 ? 0 : firstDataIndex;

                // Next batches are appended at the end, previous ones inserted at the front.
                int param = isNext ? showData.size() : 0;
                //添加数据
                showData.addAll(param, objects);
                //去除多余的数据
                List<Object> list = getListShowData(showData, isNext ? objects.size() : 0);
                showData.clear();
                showData.addAll(list);

                WindowAdapter adapter = getWindowAdapter();
                if (adapter != null) {
                    adapter.setData(showData);
                }
            }
        }
    }

    private int getWindowSize() {
        int size = windowSize;
        if (keepWindowNum != 0) {
            //窗口总量不足以铺满可见区域时，按可见条数平均分配
            if (windowSize * keepWindowNum <= visibleItemTotal) {
                size = (int)(visibleItemTotal / (double)keepWindowNum + 0.5);
            }
        }
        return size;
    }


    // --------------------------------------------------------------------------------
    //如果需要定制headerView、footerView的样式，则可继承addHeaderView、addFooterView函数
    public void addHeaderView(View view) {
        // Replaces the header container's content instead of adding a list row; header is null
        // until init has run.
        if (header != null) {
            header.removeAllViews();
            header.addView(view);
        }
    }

    public void addFooterView(View view) {
        // Same as addHeaderView, but for the footer container.
        if (footer != null) {
            footer.removeAllViews();
            footer.addView(view);
        }
    }

    private View getDefaultProgressView() {
        // Fallback indicator built in init: a spinner beside a loading label, centred.
        LinearLayout ll = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(getContext());
        ll.addView(progressBar);

        TextView tv = new TextView(getContext());
        tv.setText("数据获取中...");
        ll.addView(tv);
        return ll;
    }

    // -------------------------- 自定义函数 --------------------------
    /**
     * 滑动窗口中数据窗口要保留的窗口数
     * keepWindowNum=n,则保留n个窗口数据(n=2,前一个和当前窗口数据)
     * n<=0,不使用窗口式数据
     *
     * @param num 保留窗口数
     */
    public void setKeepWindowNum(int num) {
        // Read on the next scroll-state change or setListData; nothing is recomputed here.
        keepWindowNum = num;
    }

    /**
     * 窗口大小
     *
     * @param size 记录个数。与IGetNewData接口调用时的参数对应
     */
    public void setWindowSize(int size) {
        windowSize = size;
    }


    public void setNewDataInterface(IGetNewData imd) {
        this.iGetNewData = imd;
    }

    /**
     * 设置滑动后新窗口查询过程中显示的view
     */
    public void setProgressView(View view) {
        // Null hides any loading indicator and removes the check in onScrollStateChanged that
        // skips loading while the indicator is attached.
        progressView = view;
    }

    @Override
    public boolean removeFooterView(View v) {
        // Removes only content of the fixed footer container; the footer row itself stays, and
        // false means v was not a direct child.
        boolean result = false;
        if (hasView(footer, v)) {
            result = true;
            footer.removeView(v);
        }
        return result;
    }

    private boolean hasView(ViewGroup vg, View child) {
        boolean result = false;
        if (vg != null && child != null && vg.getChildCount() > 0) {
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = vg.getChildAt(i);
                // Compared by identity, not equals.
                if (v == child) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean removeHeaderView(View v) {
        boolean result = false;
        if (hasView(header, v)) {
            result = true;
            header.removeView(v);
        }
        return result;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Captured before super wraps the adapter with the header and footer.
        if (adapter instanceof WindowAdapter) {
            mAdapter = (WindowAdapter) adapter;
        }
        super.setAdapter(adapter);
    }

    /**
     * 设置最上方数据
     * <p/>
     * 注意：该函数会主动调用WindowAdapter.setData（List）函数
     */
    public void setListData(List list) {
        // Prepends a non-null list to allData and rebuilds showData from allData's first span;
        // firstDataIndex is left unchanged.
        if (allData == null) {
            allData = new ArrayList();
        }
        if (list != null) {
            allData.addAll(0, list);

            //显示数据
            showData.clear();
            showData.addAll(getListShowData(allData, 0));

            WindowAdapter adapter = getWindowAdapter();
            if (adapter != null) {
                adapter.setData(showData);
            }
        }
    }

    //返回以windowSize为单位的ShowData
    private List getListShowData(List showData, int noRemoveSize) {
        // The parameter hides the field of the same name; copies rows from noRemoveSize up to one
        // span, clamped to the list size, and returns an empty list if noRemoveSize exceeds it.
        List list = new ArrayList();
        if (keepWindowNum > 0 && windowSize > 0 && iGetNewData != null) {
            int listSize = getWindowSize() * keepWindowNum;
            int begin = noRemoveSize;
            int end = noRemoveSize + listSize;
            end = end > showData.size() ? showData.size() : end;
            for (int i = begin; i < end; i++) {
                list.add(showData.get(i));
            }
        } else {
            list.addAll(showData);
        }
        return list;
    }

    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller listener only; the internal scroll listener stays registered.
        mScrollListener = l;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Stores the caller listener only; the internal touch listener keeps tracking direction.
        mTouchListener = onTouchListener;
    }




    /**
     * Called on a background thread; end minus begin equals the current window size, and a null or
     * empty result leaves the list unchanged.
     */
    public interface IGetNewData {
        /**
         * @param begin 开始位置的数据的索引
         * @param end   结束位置数据的索引
         */
        List<Object> getNewData(int begin, int end);
    }

}
