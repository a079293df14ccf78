/*
 * Builds the search landing screen: a root view inflated once and reused, a grid of hot keywords
 * filled from an asynchronous hot-word query, three singer-category entries, and a recent-search
 * section. Tapping a keyword, a history entry or the search bar adds a SearchResultFragment to
 * this fragment's container. The singer entries add a SingerFragment with a country code instead.
 * The inner SearchHistory helper looks up views inside root, so it can only be created after
 * createView has inflated root. It is refreshed through the static updateHistory Handler, when the
 * fragment becomes visible to the user, and when it is un-hidden.
 */
package com.fenberen.musicplayer.ui.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.manager.SearchHistoryManager;
import com.fenberen.musicplayer.model.SearchHistoryModel;
import com.fenberen.musicplayer.ui.singer.SingerFragment;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements OnClickListener {

	/**
	 * Any message posted here rebuilds or refreshes the history list; the field is static and
	 * reassigned on every createView, so it always targets the most recently created view.
	 */
	public static Handler updateHistory;
	private View root;
	private LayoutInflater inflater;
    private LinearLayout hot_listview;
    /**
     * Display names from the latest hot-word response, laid out three per row by initKeyWord.
     */
    private List<String> keyList;
    private SearchHistory history;
    
	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("搜索");
	}

	public View createView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// root is kept across createView calls, so a later call reuses the same view tree rather
		// than inflating a new one.
		if (root == null) {
			root = inflater.inflate(R.layout.search_main, container, false);
		}

		// Kept because initKeyWord runs later from the HTTP callback and needs an inflater to
		// build the rows.
		this.inflater = inflater;
		
        hot_listview = (LinearLayout) root.findViewById(R.id.hot_listview);
        try{
        	CountlyAgent.onEvent(getActivity(), "page_search", "page_search");
        }catch(Exception e){
        	e.printStackTrace();
        }
		root.findViewById(R.id.singer1).setOnClickListener(this);
		root.findViewById(R.id.singer2).setOnClickListener(this);
		root.findViewById(R.id.singer3).setOnClickListener(this);
		root.findViewById(R.id.search_input).setOnClickListener(this);
		root.findViewById(R.id.search_do).setOnClickListener(this);
		root.findViewById(R.id.back).setOnClickListener(this);
        
        getHotWords();
        
        // Created only here, after root exists, because the SearchHistory constructor reads views
        // from root.
        if(history == null) history = new SearchHistory();
        
        // A no-argument Handler binds to the looper of the thread that runs createView, so
        // refreshes are handled on that thread.
        updateHistory = new Handler() {
            public void handleMessage(Message msg) {
            	if(history == null) {
            		history = new SearchHistory();
            	}
            	else {
            		history.getHistories();
            	}
            }
        };
		
		return root;
	}
	
	/**
	 * Requests hot words for Constants.PORTAL; a failed request reaches onException, which ignores
	 * it, so the grid simply stays empty.
	 */
	private void getHotWords() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
        ImusicApplication.getInstance().getController().QueryHotwords(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int requestCode, int resultCode,
                    String content) {
                try {
                    if (JsonParser.isSuccessResult(content))
                    {
                        //解析Json
                        JSONObject jsonObject = new JSONObject(content);
                        JSONArray ansList = jsonObject.getJSONArray("listItems");
                        if(ansList != null){
                        	// Only the last block of listItems is read; with three blocks, the
                        	// third block's listContent supplies the keywords. An empty listItems
                        	// makes get(-1) throw a JSONException, which is caught below.
                        	JSONArray list = new JSONObject(ansList.get(ansList.length()-1).toString()).getJSONArray("listContent");
                        	// Replaced rather than appended to, so each response supplies the full
                        	// keyword set.
                        	keyList = new ArrayList<String>();
                        	for(int i = 0; i < list.length(); i++) {
                        		keyList.add(new JSONObject(list.get(i).toString()).getString("displayName"));
                        	}
                        	
                        	initKeyWord();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onException(int requestCode, Exception message) {
            }
        });
	}
	
	/**
	 * Lays out keywords three to a row, with ceil(size / 3) rows. For example, 7 keywords give 7 %
	 * 3 = 1, so 7 / 3 + 1 = 3 rows. The last row (i = 2) fills only slot 1, with index 6.
	 */
	private void initKeyWord() {
		if (keyList == null || keyList.size() <= 0 )
			return;
		int listItemSize = 0;
		if (keyList.size() % 3 == 0 ) {
			listItemSize = keyList.size() / 3;
		} else {
			listItemSize = (keyList.size() / 3) + 1;
		}
		for (int i = 0; i < listItemSize; i++) {
			System.out.println(i+"");
			View view = inflater.inflate(R.layout.search_hot_item,null);
			hot_listview.addView(view);
			
			TextView key1 = (TextView) view.findViewById(R.id.key1);
			View layout1 = view.findViewById(R.id.layout1);
			// Slot 1 always has a keyword, because i * 3 < size holds for every i below the row
			// count.
			key1.setText(keyList.get(i * 3));
			// The keyword travels on the view's tag so that the click listener can read it back
			// from the clicked view.
			layout1.setTag(keyList.get(i * 3));
			layout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toSearchResult((String)v.getTag());
					try {
						Constants.um_column_name="搜索_关键词_"+((String)v.getTag());
						CountlyAgent.onEvent(getActivity(), "activity_hot_searchkey", "activity_hot_searchkey");
					} catch (Exception e) {
					}
				}
			});
			
			// Slot 2 is made visible only when index i * 3 + 1 exists; otherwise its visibility is
			// left as the layout defines it.
			if (i * 3 + 1 < keyList.size() ) {
				TextView key2 = (TextView) view.findViewById(R.id.key2);
				View layout2 = view.findViewById(R.id.layout2);
				layout2.setVisibility(View.VISIBLE);
				key2.setText(keyList.get(i * 3 + 1));
				layout2.setTag(keyList.get(i * 3 + 1));
				layout2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toSearchResult((String)v.getTag());
						Constants.um_column_name="搜索_关键词_"+((String)v.getTag());
				    	MobclickAgent.onEvent(getActivity(),"activity_search_keyword");
					}
				});
				
				// Nested inside the slot 2 check, because a third keyword can only exist when a
				// second one does.
				if(i * 3 +2 < keyList.size()) {
					TextView key3 = (TextView) view.findViewById(R.id.key3);
					View layout3 = view.findViewById(R.id.layout3);
					layout3.setVisibility(View.VISIBLE);
					key3.setText(keyList.get(i * 3 + 2));
					layout3.setTag(keyList.get(i * 3 + 2));
					layout3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							toSearchResult((String)v.getTag());
							Constants.um_column_name="搜索_关键词_"+((String)v.getTag());
					    	MobclickAgent.onEvent(getActivity(),"activity_search_keyword");
						}
					});
				}
			}
		}
	}
	

	/**
	 * Singer entries add a SingerFragment on top of this fragment in the same container, with
	 * country "1", "2" or "3". This fragment is not removed.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.singer1:
			SingerFragment s1 = new SingerFragment();
			Bundle args1 = new Bundle();
			args1.putString("country", "1");
			s1.setArguments(args1);
			getFragmentManager().beginTransaction().add(getId(), s1).commit();
			try{
				Constants.um_column_name="搜索_华语";
				CountlyAgent.onEvent(getActivity(), "activity_singer_chinese", "activity_singer_chinese");
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.singer2:
			Constants.um_column_name="搜索_日韩";
			SingerFragment s2 = new SingerFragment();
			Bundle args2 = new Bundle();
			args2.putString("country", "2");
			s2.setArguments(args2);
			getFragmentManager().beginTransaction().add(getId(), s2).commit();
			try{
				CountlyAgent.onEvent(getActivity(), "activity_singer_jk", "activity_singer_jk");
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.singer3:
			Constants.um_column_name="搜索_欧美";
			SingerFragment s3 = new SingerFragment();
			Bundle args3 = new Bundle();
			args3.putString("country", "3");
			s3.setArguments(args3);
			getFragmentManager().beginTransaction().add(getId(), s3).commit();
			try{
				CountlyAgent.onEvent(getActivity(), "activity_singer_west", "activity_singer_west");
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		// Back removes only this fragment and clears the tracked column name.
		case R.id.back:
			//点击返回上一界面
			getFragmentManager().beginTransaction().remove(this).commit();
			Constants.um_column_name="";
			break;
		case R.id.search_input:
		case R.id.search_do:
			// A null key opens the result screen without a preset keyword.
			toSearchResult(null);
			MobclickAgent.onEvent(getActivity(),"activity_search_edit_click");
			break;
		}
	}
	
	/**
	 * The keyword is passed under SEARCH_KEY. The result fragment is added, not swapped in, and no
	 * back-stack entry is recorded, so this screen stays underneath.
	 */
	public void toSearchResult(String key) {
		SearchResultFragment shf = new SearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("SEARCH_KEY", key);
		shf.setArguments(bundle);
		getFragmentManager().beginTransaction().add(getId(), shf).commit();
	}
	
	/**
	 * Manages the recent-search section, showing at most historiesShowLimit (5) entries read from
	 * SearchHistoryManager.
	 */
	private class SearchHistory implements OnClickListener{
		
		private SearchHistoryManager shm;
		private final int historiesShowLimit = 5;
		private View historyLayout;
		private LinearLayout listLayout;
		private TextView clearList;
		
		/**
		 * Requires root to be already inflated, and it populates the list immediately.
		 */
		private SearchHistory () {
			shm = SearchHistoryManager.getInstance(getActivity());
			historyLayout = root.findViewById(R.id.history_layout);
			listLayout = (LinearLayout) root.findViewById(R.id.history_listview);
			clearList = (TextView) root.findViewById(R.id.clear_history);
			clearList.setOnClickListener(this);
			getHistories();
		}
		
		@SuppressLint("InflateParams")
		private void addSearchKeyTip(String tip){
	  		View listItem = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_list_item, null);
	  		listItem.findViewById(R.id.search_history_clean_one).setVisibility(View.GONE);
	  		TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
	  		tv.setText(tip);
	  		View linear = listItem.findViewById(R.id.search_history_key);
	  		linear.setTag(tip);
	  		
	  		listLayout.addView(listItem);
		}
		
		@SuppressLint("InflateParams")
		private void addListItem (SearchHistoryModel mod) {
			try{
				View listItem = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_list_item, null);
				View co = listItem.findViewById(R.id.search_history_clean_one);
				co.setOnClickListener(this);
				// The history id is stored on the delete button; onClick reads it back with an
				// Integer cast.
				co.setTag(mod.getId());
				TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
				tv.setText(mod.getSearchKey());
				View linear = listItem.findViewById(R.id.search_history_key);
				linear.setTag(mod.getSearchKey());
				linear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toSearchResult((String)v.getTag());
						Constants.um_column_name="搜索_最近搜索_"+((String)v.getTag());
				    	MobclickAgent.onEvent(getActivity(),"activity_search_keyword_history");
					}
				});
				listLayout.addView(listItem);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Clears the existing rows first, so repeated refreshes do not stack duplicates. The
		 * section is hidden when there is no history.
		 */
		private void getHistories() {
			listLayout.removeAllViews();
			List<SearchHistoryModel> list = shm.getSearchHistories(historiesShowLimit);
			if(list == null || list.size() == 0){
				historyLayout.setVisibility(View.GONE);
			}else{
				historyLayout.setVisibility(View.VISIBLE);
			}
			for (SearchHistoryModel mod : list) {
				addListItem(mod);
			}
		}
		
		@Override
		public void onClick (View v){
	  		switch(v.getId()){
	  			case R.id.search_history_clean_one:
	  				// Deletes one entry and then rebuilds the list, so an older entry can move up
	  				// to fill the five shown.
	  				shm.deleteSearchHistory((Integer)v.getTag());
	  				getHistories();
	  			break;
	  			case R.id.search_clean_history_btn:
	  			case R.id.clear_history:
	  				// Removes the rows and the stored history, but leaves historyLayout visible
	  				// until the next getHistories call hides it.
	  				listLayout.removeAllViews();
	  				shm.clearSearchHistoryAll();
	  			break;
	  			case R.id.search_clean_search_key:
	  				toSearchResult((String)v.getTag());
	  			break;
	  		}
		}
	}
	
	/**
	 * When the fragment becomes visible to the user, the history is created or refreshed. Creating
	 * it reads root, so this path assumes createView has already run.
	 */
	public void setUserVisibleHint (boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if(history == null) {
        		history = new SearchHistory();
        	}
        	else {
        		history.getHistories();
        	}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again after being hidden, the history is reloaded to pick up
		// searches made meanwhile.
		if (!hidden && history != null) {
			history.getHistories();
		}
		super.onHiddenChanged(hidden);
	}
}
