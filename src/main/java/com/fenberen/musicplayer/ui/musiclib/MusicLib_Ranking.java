/*
 * Builds the ranking page of the music library as a self-contained view: a pull-to-refresh list of
 * billboard song lists with loading and failure panels. The constructor fetches nothing. The owner
 * starts the first load through the callback from getCallBackFresh, which first shows the last
 * saved response via preLoad and then requests page 1. Each response from QueryBillBord either
 * replaces or extends sfList, is saved to SharedPreferences for the next preLoad, and decides
 * whether load-more is enabled. Tapping a row opens PlayListActivity as a fragment with a copy of
 * sfList and the tapped index.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.MusicLibraryView;
import com.fenberen.musicplayer.ui.PlayListActivity;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLib_Ranking extends LinearLayout implements QLXListView.IXListViewListener, View.OnClickListener {
    private Activity mContext;
    private View loading_faile_ll;
    private View loading_default_ll;
    private GifView loadingdefault;
    private Button reloading_btn;
    private QLXListView mListView;
    private SongFormAdapter sfAdapter;
    /**
     * The page number starts at 1. onLoadMore increments it, onRefresh resets it, and the reload
     * button requests it again.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set after the first load, so freshView triggers preLoad and the first request only once.
     */
    private boolean isHasLoad = false;
    /**
     * The billboard id, passed to the play list fragment when a row is tapped.
     */
    private String cacheKey = "";
    /**
     * Holds all pages loaded so far; it stays null until a cached or network load fills it.
     */
    public List<SongForm> sfList;
    public static boolean iscanDo = true;
    private MusicLibraryView.CallBackFresh mCallBackFresh;
    
    /**
     * The owner calls freshView on this callback to start the first load.
     */
    public MusicLibraryView.CallBackFresh getCallBackFresh() {
		return mCallBackFresh;
	}

	public MusicLib_Ranking(Activity context) {
        super(context);
        this.mContext = context;

        cacheKey = Constants.RINGKING_BILLBORD_ID;
        LayoutInflater.from(context).inflate(R.layout.musiclib_ranking, this);
        loading_faile_ll = findViewById(R.id.loading_faile_ll);
        loading_default_ll = findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);
        reloading_btn = (Button) findViewById(R.id.reloading_btn);
        reloading_btn.setOnClickListener(this);
        mListView = (QLXListView) findViewById(R.id.listview_ranking);
        // Load-more starts disabled; a response turns it on only when a full page arrives.
        mListView.setPullLoadEnable(false, true);// 不允许加载更多
        mListView.setXListViewListener(this);
        mListView.setDividerHeight(0);
        sfAdapter = new SongFormAdapter(context);
        mListView.setAdapter(sfAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not a data row, so it is ignored and the other rows map to sfList index
                // position - 1; for example, tapping row 3 opens entry 2.
                if (position != 0) {
                	try{
	                	// Builds a PlayListActivity fragment and gives it a new ArrayList copied
	                	// from sfList, so pages appended here later do not change its list. It
	                	// then adds the fragment through the host activity.
	                	BaseFragment mBaseFragment = new PlayListActivity();
	                    Bundle arg = new Bundle();
	                    arg.putInt("position", position - 1);
	                    arg.putString("cacheKey", cacheKey);
	                    arg.putString("fromAct", "MusicLib_Ranking");
	                    arg.putBoolean("isPlaylist", true);
	                    ((PlayListActivity) mBaseFragment).sfList = null;
	                    ((PlayListActivity) mBaseFragment).sfList = new ArrayList<SongForm>();
	                    ((PlayListActivity) mBaseFragment).sfList.addAll(sfList);
	                    mBaseFragment.setArguments(arg);
	                    ((HomeMainAcitivity) mContext).addFragmentButtomToTop(mBaseFragment);
	                    // Builds a label from the zero-based index and the list name. The label is
	                    // sent with an analytics event and stored, with a prefix, in
	                    // Constants.um_column_name.
	                    String tttListViewSongName = String.valueOf(position - 1).concat("_")
	                            .concat(sfList.get(position - 1).songlistname);// 打点
	                    // The inner catch means a failing analytics call still lets the column
	                    // name be set.
	                    try {
	                        CountlyAgent.onEvent(mContext, "activity_rank_list", (position - 1) + "_" + tttListViewSongName);
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
	                    Constants.um_column_name = "排行_" + tttListViewSongName;
                	}catch(Exception e){
                		// Any other failure, such as a host that is not HomeMainAcitivity or a
                		// null sfList, is printed, and the remaining steps of the tap are skipped.
                		e.printStackTrace();
                	}
                }
            }
        });
        mCallBackFresh = new MusicLibraryView.CallBackFresh() {
			
			@Override
			public void freshView() {
				// The 200 ms delay and the isHasLoad check mean repeated freshView calls load only
				// once. Later updates come from refresh, load-more or the reload button.
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		                if (!isHasLoad) {
		                    // preLoad runs first, so saved data is shown while the network request
		                    // is pending.
		                    preLoad();
		                    getPlaylist(1);
		                    isHasLoad = true;
		                }
		            }
		        }, 200);
			}
		};
        // The loading panel is shown until the first cached or network result arrives.
        setStatusLoading();
    }

    /**
     * Requests one page of billboard lists. Page 1 replaces sfList; any later page is appended to
     * it.
     */
    private void getPlaylist(final int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cacheKey", Constants.RINGKING_BILLBORD_ID);
        params.put("portal", Constants.PORTAL);
        params.put("portal", Constants.PORTAL);
        params.put("pageNo", page + "");
        params.put("pageSize", pageSize + "");
        ImusicApplication.getInstance().getController().QueryBillBord(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int tag, int what, String urlString) {
                // The loading panel is hidden before the status is checked, so even a non-200
                // answer leaves the list shown rather than the failure panel.
                setStatusLoadSuccess();
                if (what != 200)// 异常
                {
                    // A non-200 status only stops the refresh and load-more indicators; the data
                    // shown is unchanged.
                    onLoad();
                } else {

                    try {
                        if (JsonParser.isSuccessResult(urlString)) {
                            JSONObject jmain = new JSONObject(urlString);
                            JSONArray sfArr = jmain.getJSONArray("listItems");
                            // The total number of billboard items, used below to tell when the
                            // last page has arrived.
                            int billBoardItemTotal = jmain.optInt("billboardItemTotal");
                            List<SongForm> list = JsonParser.parseBillBordRadioInfoList(sfArr, 1);

                            // An empty first page hides the list as the empty state. On later
                            // pages the result is appended even when it is empty.
                            if ((list != null && list.size() != 0) || page != 1) {
                                mListView.setVisibility(View.VISIBLE);
                                if (page == 1) {
                                    sfList = list;
                                } else {
                                    // Appending relies on sfList having been filled by an earlier
                                    // page or by preLoad.
                                    sfList.addAll(list);
                                }
                                sfAdapter.setData(sfList);
                                sfAdapter.notifyDataSetChanged();
                                // Load-more is turned off when the page is short or holds the
                                // whole total. With pageSize 10, either 7 items or a total of 10
                                // disables it; a null list leaves it enabled.
                                if (list != null && (list.size() < pageSize || list.size()==billBoardItemTotal)) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                                System.out.println("sfList===" + sfList.size());
                            } else// 空状态
                            {
                                mListView.setVisibility(View.GONE);
                            }
                            onLoad();
                            // The raw response is saved only after a successful parse, so preLoad
                            // can show it on the next first load.
                            SharedPreferencesUtil.saveString(Constants.LIB_RANKING_FLAG, urlString);

                        } else {
                            // On a service-level failure, the toast shows the response text, or
                            // the default failure tip when that text is null.
                            onLoad();
                            AppUtils.showToast(mContext,
                                    (urlString == null ? getResources().getString(R.string.loading_fail_tips) : urlString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(int tag, Exception exception) {
                // An exception shows the failure panel only when there is nothing to show; with
                // earlier data, the list stays.
                onLoad();
                if (sfList == null || sfList.isEmpty()) {
                    loading_default_ll.setVisibility(View.GONE);
                    loading_faile_ll.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    setStatusLoadSuccess();
                }
            }

        });
    }

    /**
     * One row per SongForm, showing listen count, description, title and cover.
     */
    class SongFormAdapter extends BaseAdapter {
        List<SongForm> sfList;
        LayoutInflater inflate;
        protected static final String EXTRA_USERID = "USERID";
        Activity context;

        public SongFormAdapter(Activity context) {
            this.context = context;
            inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<SongForm> diyList) {
            this.sfList = diyList;
        }

        @Override
        public int getCount() {
            return sfList == null ? 0 : sfList.size();
        }

        @Override
        public Object getItem(int position) {
            return sfList == null ? null : sfList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 当convertView==null,的时候使用，可以尽可能不在getview中生成新对象，提高效率
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SongForm di = sfList.get(position);
            final Holder holder;
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.musiclib_ranking_item, null);
                holder = new Holder();
                getHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.listen_count.setText(di.listen_count + "");
            holder.content_desc.setText(di.songlistdes);
            holder.content_title.setText(di.songlistname);
            // When pic_url is null, the image is left untouched, so a recycled row keeps the
            // picture it last had.
            if (di.pic_url != null) {
                holder.image.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(di.pic_url)));
            }

            return convertView;
        }

    }

    /**
     * Finds only the four views getView fills; the other Holder fields are left unassigned.
     */
    void getHolder(View convertView, Holder holder) {
        holder.content_desc = (TextView) convertView.findViewById(R.id.content_desc);
        holder.content_title = (TextView) convertView.findViewById(R.id.content_title);
        holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
        holder.listen_count = (TextView) convertView.findViewById(R.id.ranking_listen_tv);
    }

    class Holder {
        TextView content_title, content_desc, fav_count, listen_count;
        SimpleDraweeView image;
        ImageView playImage;
        ImageView userImg;// 用户头像
        TextView userName;
        View layout;
    }

    @Override
    public void onRefresh() {
        // refresh 请求的是第一页
		page=1;
		getPlaylist(page);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, so the response is treated as a later page and
        // appended.
        page++;
        getPlaylist(page);
    }

    /**
     * Stops both the pull-to-refresh header and the load-more footer; it is called after each kind
     * of result.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Returns false, so key-up events are not consumed by this view.
     */
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reloading_btn:
            // Retries the current page; page 1 replaces the list and a later page is appended.
            getPlaylist(page);
            break;

        default:
            break;
        }
    }

    /**
     * Shows the last successful response saved by getPlaylist before the network answers. With no
     * saved string it does nothing, and a JSON error is only printed.
     */
    private void preLoad() {
        String billBoardStr = SharedPreferencesUtil.getString(Constants.LIB_RANKING_FLAG, "");
        boolean isrefresh = true;
        if (billBoardStr.equals("")) {
            isrefresh = false;
        }
        try {
            if (isrefresh) {
                JSONObject jmain = new JSONObject(billBoardStr);
                JSONArray sfArr = jmain.getJSONArray("listItems");
                List<SongForm> list = JsonParser.parseBillBordRadioInfoList(sfArr, 1);
                // Applies the same replace-or-append rule as getPlaylist. On the first call page
                // is 1, so the saved page replaces sfList.
                if ((list != null && list.size() != 0) || page != 1) {
                    mListView.setVisibility(View.VISIBLE);
                    if (page == 1) {
                        sfList = list;
                    } else {
                        sfList.addAll(list);
                    }
                    sfAdapter.setData(sfList);
                    sfAdapter.notifyDataSetChanged();
                    // Only a short page disables load-more here; the saved total is not read.
                    if (list.size() < pageSize) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                } else// 空状态
                {
                    mListView.setVisibility(View.GONE);
                }
                onLoad();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the loading panel and hides the failure panel and the list until a result
     * arrives.
     */
    private void setStatusLoading() {
        loading_default_ll.setVisibility(View.VISIBLE);
        loading_faile_ll.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    private void setStatusLoadSuccess() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
}
