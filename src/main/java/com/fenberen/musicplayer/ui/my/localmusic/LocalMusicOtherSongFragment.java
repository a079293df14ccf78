/*
 * Shows one group of songs, handed in through setList as MusicInfo objects and converted to
 * PlayModels, under a header row with a song count, a play-all button and an edit button. A letter
 * side bar jumps to the first song under a letter. Tapping a row flags that song as playing and
 * passes the whole list to PlayUtil. A listener registered with MusicPlayManager in createView and
 * removed in onDestroyView redraws the rows when playback changes. The back icon, the back key and
 * the static handler each remove this fragment from its FragmentManager.
 */
package com.fenberen.musicplayer.ui.my.localmusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.view.PinyinNavigate;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.sortlistview.SideBar;
import com.fenberen.musicplayer.ui.my.LocalMusicAdapter;
import com.fenberen.musicplayer.ui.my.MusicEditFragment;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicOtherSongFragment extends BaseFragment implements View.OnClickListener{

	private Context mContext;
	private View mView;
	private ListView songListView;
	private LocalMusicAdapter adapter;
	/**
	 * One list instance is given to the adapter and to MusicEditFragment.tempdata, and setList
	 * clears and refills it in place rather than replacing it.
	 */
	private List<PlayModel> songList = new ArrayList<PlayModel>();
	/** 侧栏  **/
	private SideBar sideBar;
	/**
	 * One index letter per song, in songList order, built once in initViews.
	 */
	private List<String> charList;
	private TextView charctor;
	private PinyinNavigate pinYinNav;
	/**
	 * Title for the title bar; when null, initTitleBar uses the default title instead.
	 */
	private String name;

	/**
	 * Static and reassigned on each createView, so any message removes the most recently created
	 * instance; commitAllowingStateLoss lets that run even after state was saved.
	 */
	public  static Handler handler = null;

	public void setName(String name) {
		this.name = name;
	}


	private TextView randomTextView;
	private TextView songCount;
	private ImageView musicEdit;


	@Override
	public void onResume() {
		super.onResume();
		updateCount();
	}

	/**
	 * songCount is null until the header is inflated; with 12 songs it shows "(12首)".
	 */
	public void updateCount() {
		if(songCount != null) {
			songCount.setText("("+songList.size()+"首"+")");
		}
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		if(name != null){
			titlebar.setTitle(name);
		}else{
			titlebar.setTitle("其他歌曲");
		}
		titlebar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				try {
					// Failures are only printed, so the back icon never throws.
					getFragmentManager().beginTransaction().remove(LocalMusicOtherSongFragment.this).commit();
				} catch(Exception exp) {
					exp.printStackTrace();
				}
			}
		});
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mView = inflater.inflate(R.layout.local_music_song, null);
		// initViews must run before initNavigate, which needs songListView to exist.
		initViews();
		initNavigate();
		// Paired with the removal in onDestroyView so the manager does not keep calling a
		// destroyed view.
		MusicPlayManager.getInstance(mContext).addPlayModelChangeListener(playModelChangeListener);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					getFragmentManager().beginTransaction().remove(LocalMusicOtherSongFragment.this).commitAllowingStateLoss();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		return mView;
	}

	private void initNavigate()
	{
		// Collects each song's pinYin in list order and hands the list to pinYinNav only when both
		// views exist.
		List<String> pinyinList = new ArrayList<String>();
		if(songList != null)
		{
			for(PlayModel info: songList)
				pinyinList.add(info.pinYin);

			if(pinYinNav != null && songListView != null)
				pinYinNav.setListViewAndPinyin(songListView, pinyinList);
		}
	}

	void initViews(){
		if(mView != null){
			songListView = (ListView)mView.findViewById(R.id.local_song_listview);
			songListView.setSelector(new ColorDrawable(0));
			sideBar = (SideBar)mView.findViewById(R.id.pinyin_nav);
			adapter = new LocalMusicAdapter(getActivity(),1);
			// Letters come from songList as it is now, so setList must be called before the view
			// is created, as LocalMusicSingerFragment does.
			charList = initPinyin();
			adapter.setData(songList, charList);
			// The header is added before setAdapter, so ListView wraps the adapter in a
			// HeaderViewListAdapter, which playModelChangeListener relies on.
			songListView.addHeaderView(getHeadView(),null,true);
			songListView.setHeaderDividersEnabled(true);
			songListView.setAdapter(adapter);
			songListView.setOnItemClickListener(songClickListener);
			sideBar.setVisibility(View.VISIBLE);
			charctor = (TextView)mView.findViewById(R.id.dialog);
			sideBar.setTextView(charctor);
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					if(adapter != null) {
						// Looks up the first row for the touched letter; -1 means no song has it
						// and the list stays put.
						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							songListView.setSelection(position);
						}
					}
				}
			});
		}
	}
	/**
	 * If inflation or a lookup throws, the error is printed and whatever was inflated so far,
	 * possibly null, is returned.
	 */
	private View getHeadView() {
		View view = null;
		try {
			view = LayoutInflater.from(mContext).inflate(R.layout.local_music_item_head, null);
			randomTextView = (TextView) view.findViewById(R.id.random_textview);
			songCount = (TextView) view.findViewById(R.id.local_music_count);
			musicEdit = (ImageView) view.findViewById(R.id.edit);
			randomTextView.setOnClickListener(this);

			musicEdit.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private List<String> initPinyin()
	{
		List<String> pinyinList = new ArrayList<String>();
		for(PlayModel info: songList)
		{
			// Uses the first character uppercased; "zhou" gives "Z", "1999" gives "#". An empty
			// pinYin makes substring throw, and nothing here catches it.
			String sortString = info.pinYin.substring(0, 1).toUpperCase();
			if(sortString.matches("[A-Z]")){
				pinyinList.add(sortString.toUpperCase());
			}else{
				pinyinList.add("#");
			}
		}
		return pinyinList;
	}

	/**
	 * 歌曲列表点击播放
	 */
	private AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			try {
				// Position 0 is the header row, so list position n maps to songList index n-1.
				if (position == 0) {
					return;
				}
				// The new list holds the same PlayModel objects, so the isPlaying flags change on
				// songList too. Tapping position 3 flags index 2 and starts playback at index 2.
				List<PlayModel> models = new ArrayList<PlayModel>();
				if(models!=null&&songList!=null){
				for(int i=0;i<songList.size();i++) {
					PlayModel model = songList.get(i);
					if(i==(position-1)){
						model.isPlaying=true;
		}else{
						model.isPlaying=false;
					}
					models.add(model);
				}
				PlayUtil.playMusicInListbyPlayModels(getActivity(), (position-1), models, true);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 播放状态变化监听
	 */
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel remoteModel) {
			try {
				// Because a header exists, getAdapter returns the wrapper; unwrapping reaches the
				// LocalMusicAdapter that must be redrawn.
				if (songListView != null && songListView.getAdapter()!=null) {
					HeaderViewListAdapter headerviewAdapter = (HeaderViewListAdapter)songListView.getAdapter();
					BaseAdapter adapter = (BaseAdapter) headerviewAdapter.getWrappedAdapter();
					adapter.notifyDataSetChanged();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = false;
		// Back is consumed after removing this fragment; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				getFragmentManager().beginTransaction()
						.remove(LocalMusicOtherSongFragment.this).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			r = true;
		}else{
			r = super.onKeyUp(keyCode, event);
		}
		return r;
	}
	/**
	 * Clearing first means a null or empty list leaves the fragment empty. The count label is only
	 * updated once the header exists; otherwise onResume sets it later.
	 */
	public void setList(List<MusicInfo> list){
		try {
			songList.clear();
			if (list != null && list.size() > 0) {
				List<PlayModel> models = MusicInfoManager.musicInfoListToPlayModelList(list);
				songList.addAll(models);
				if(songCount != null) {
					songCount.setText("(" + songList.size() + "首" + ")");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(playModelChangeListener);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()){
				case R.id.random_textview:
					playRandom();
					break;
				case R.id.edit:
					batchEdit();
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void batchEdit() {
		try {
			Intent intent = new Intent(mContext,MusicEditFragment.class);
			Bundle b = new Bundle();
			MusicEditFragment.tempdata = null;
			MusicEditFragment.tempdata = new ArrayList<PlayModel>();
			// Only this final assignment matters: the edit screen gets the live songList
			// reference, not a copy.
			MusicEditFragment.tempdata = songList;
			// The Intent targets MusicEditFragment as its class, with Type 0 inside a Bundle
			// stored under "Bundle".
			b.putInt("Type", 0);
			intent.putExtra("Bundle",b);
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void playRandom(){
		try {
			// Copies the references in their current order, flags only the first as playing and
			// hands them to MusicPlayManager; an empty list plays nothing.
			List<PlayModel> playList=new ArrayList<PlayModel>();
			playList.addAll(songList);
			if(playList!=null&&playList.size()>0){
				for (int i = 0; i < playList.size(); i++) {
					if(i==0){
						playList.get(i).isPlaying=true;
					}else{
						playList.get(i).isPlaying=false;
					}
				}
				MusicPlayManager.getInstance(getActivity()).play(playList);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
