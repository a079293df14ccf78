/*
 * Shows the user's finished downloads, keeps a badge with the number of unfinished ones, and links
 * to the downloading screen and the edit screen. Data always arrives through dataHandler.
 * getDownloadList is asked at creation, on download state changes and on any message to uihandler.
 * Each reply clears and refills downedList and passes it to setData. The adapter keeps that same
 * list object. Playback changes from MusicPlayManager only redraw rows. Both listeners are
 * registered in createView and removed in onDestroyView.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//我的->下载
public class DownloadedFragment extends BaseFragment implements View.OnClickListener{
	private ListView listView;
	private DownloadedAdapter adapter;
	private View mView;
	private Context context;
	private ImageButton backBtn;
	private TextView title;
	/**
	 * The same object is cleared and refilled on every reply and is shared with the adapter, so
	 * deletions the adapter makes appear here.
	 */
	private List<DownloadInfo> downedList = new ArrayList<DownloadInfo>();
	private View downLayout;
	private TextView downNum;
	private View downbtn;
	private ImageView editBtn;
	private View freeflow_tips2;
	private View lx_tips2;
	/**
	 * Static, so other code can ask this fragment to reload without holding a reference to it; any
	 * message reloads the list.
	 */
	public static Handler uihandler;
	DownloadManager.DownloadStateChangeListener loadStateChangeListener = new DownloadManager.DownloadStateChangeListener() {
		@Override
		public void downloadStateChange(List<DownloadInfo> stateList) {
			// Reloads when the callback's list is no longer than the unfinished count from the
			// last load: with unFinishCount 2, a list of size 1 reloads and a list of size 3 does
			// not.
			if (unFinishCount >= stateList.size()) {
				DownloadManager.getInstance().getDownloadList(getActivity(), dataHandler);
			}
		}
	};
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
        	if (listView != null && listView.getAdapter() != null) {
        		// The redraw is posted to the main looper, so the callback may run on any thread
        		// and still touch the list views safely.
        		Handler modelHandler = new Handler(Looper.getMainLooper()){
					public void handleMessage(Message msg) {
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						super.handleMessage(msg);
					};
        		};
        		modelHandler.sendEmptyMessage(0);
			}
        }
    };
    
    /**
     * Set on each reply to the number of entries whose state is not 3, and read by
     * loadStateChangeListener.
     */
    private int unFinishCount = 0;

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
		Constants.um_column_name = "我的_下载";
		mView = inflater.inflate(R.layout.my_local_music_song, null);
		initViews();
		// initViews must run before the first load because dataHandler writes to downLayout and
		// listView.
		initDownLoaded();
		MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelChangeListener);
        DownloadManager.getInstance().addDownLoadStateChangeListener(loadStateChangeListener);
		return mView;
	}

	private void initViews() {
		if(mView != null){

			mView.findViewById(R.id.random_textview).setOnClickListener(this);
			editBtn = (ImageView) mView.findViewById(R.id.edit);
			listView = (ListView)mView.findViewById(R.id.local_song_listview);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			// Removes the list's right margin in this layout's params.
			lp.rightMargin = 0;
			editBtn.setOnClickListener(this);

            mView.findViewById(R.id.title_bar_ll).setVisibility(View.VISIBLE);
			downLayout = mView.findViewById(R.id.down_layout);
			backBtn = (ImageButton) mView.findViewById(R.id.title_icon);
			downbtn = mView.findViewById(R.id.downloading_icon);
			backBtn.setOnClickListener(this);
			downbtn.setOnClickListener(this);
			title = (TextView) mView.findViewById(R.id.title_textView);
			downNum = (TextView) mView.findViewById(R.id.downloading_num);
			freeflow_tips2 = mView.findViewById(R.id.freeflow_tips2);
			lx_tips2 = mView.findViewById(R.id.lx_tips2);
			freeflow_tips2.setOnClickListener(this);
			lx_tips2.setOnClickListener(this);
			// Only logged-in users see a tip. Users whose spid equals "001" see freeflow_tips2 and
			// the others see lx_tips2, each only until its preference flag is set when the tip is
			// tapped.
			if (ZXUserUtil.isLogin()) {
				if(ZXUserUtil.getLastUser().getSpid().equals("001")){
					//Spid为001时判断是否已经点击过该提示
					if (!SharedPreferencesUtil.getBooleanConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_02", false)) {
						freeflow_tips2.setVisibility(View.VISIBLE);
					}
				}else{
					//其他Spid判断是否已经点击过该提示
					if (!SharedPreferencesUtil.getBooleanConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_03", false)) {
						lx_tips2.setVisibility(View.VISIBLE);
					}
				}
			}

		}
		// Recreated on every initViews, so the static field points at the newest view.
		uihandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				DownloadManager.getInstance().getDownloadList(getActivity(), dataHandler);
			}
		};
	}

	/**
	 * Created without a looper argument, so it runs on the thread that builds the fragment;
	 * msg.obj must be a List of DownloadInfo or null.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			List<DownloadInfo> lists = (List<DownloadInfo>) msg.obj;
			downedList.clear();

			if (lists != null && lists.size() > 0) {
				for (DownloadInfo info : lists) {
					// Entries with state 3 form the shown list and every other entry counts as
					// unfinished.
					if (info.state == 3) {
						downedList.add(info);
					}
				}
	            // For 5 entries with 3 in state 3, the badge shows 2; with none unfinished, or an
	            // empty or null reply, the badge is hidden.
	            int num = lists.size() - downedList.size();
	            unFinishCount = num;
	            if (num > 0) {
	        		downLayout.setVisibility(View.VISIBLE);
	        		downNum.setText(num+"");
	        	} else{
					downLayout.setVisibility(View.GONE);
				}
			}else{
				downLayout.setVisibility(View.GONE);
			}

			setData(downedList);

			super.handleMessage(msg);
		};
	};

	/**
	 * Builds fresh PlayModels from downedList in order, using each saved file path as the music
	 * URL and musicType 1.
	 */
	private List<PlayModel> getDownload2ModelList(){
		List<PlayModel> models = new ArrayList<PlayModel>();
		for(DownloadInfo info:downedList) {
			PlayModel playModel = new PlayModel();
			playModel.musicName = info.musicName;
			playModel.songerName = info.artist;
			playModel.musicUrl = info.savePath;
			playModel.musicType = 1;
			playModel.resID = info.resID;
			playModel.type = info.resType;
			playModel.hasHQ = info.hasHQ;
			models.add(playModel);
		}
		return models;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.random_textview:   //播放全部
			// With no songs it only warns; otherwise it plays the whole list, marking the first
			// entry as the one to start.
			if (downedList.size()<1) {
				AppUtils.showToastWarn(context, "无歌曲");
			}else{
				List<PlayModel> playList = new ArrayList<PlayModel>();
				playList.addAll(getDownload2ModelList());
				if (playList != null && playList.size() > 0) {
					for (int i = 0; i < playList.size(); i++) {
						if (i == 0) {
							playList.get(i).isPlaying = true;
						}else{
							playList.get(i).isPlaying = false;
						}
					}
					MusicPlayManager.getInstance(getActivity()).play(playList);
				}
			}

			break;
		case R.id.edit:       //编辑  
			if (downedList.size()<1) {
				AppUtils.showToastWarn(context, "无歌曲");
			}else{
				// DownloadEditFragment is an activity despite its name; the list goes as a
				// Serializable extra under "Downlist".
				Intent intent = new Intent(context, DownloadEditFragment.class);
				Bundle bundle = new Bundle();
				// The list is copied so the extra is not the same object this fragment keeps
				// clearing and refilling.
				List<DownloadInfo> list = new ArrayList<DownloadInfo>();
				list.addAll(downedList);
				intent.putExtra("Downlist", (Serializable)list);
				startActivity(intent);
			}
			break;
		case R.id.title_icon:
			((HomeMainAcitivity) context).removeFragment(this);
			break;
		case R.id.downloading_icon:
			DownloadingFragment downloadFragment = new DownloadingFragment();
			((HomeMainAcitivity) context).addFragment(downloadFragment);
			break;
		case R.id.lx_tips2:
			// Tapping a tip opens its page, saves the flag so the tip stays hidden on later
			// visits, and hides it now.
			CommonData.RunToPurchaseHQ(getActivity());
			SharedPreferencesUtil.setConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_03", true);
			lx_tips2.setVisibility(View.GONE);
			break;
		case R.id.freeflow_tips2:
			CommonData.RunToOpenFleeFlow(getActivity());
			SharedPreferencesUtil.setConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_02", true);
			freeflow_tips2.setVisibility(View.GONE);
			break;
		default:
			break;
		}


	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			((HomeMainAcitivity) context).removeFragment(this);
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Builds the adapter and item click listener on the first call only; later calls hand the new
	 * list to the adapter, and both paths redraw at the end.
	 */
	public void setData(List<DownloadInfo> downedList) {
		this.downedList = downedList;
		if (adapter == null) {
			adapter = new DownloadedAdapter(getActivity());
			adapter.setData(this.downedList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Refers to the list passed on the first call, which is the same field object
					// that later replies refill.
					DownloadInfo info = downedList.get(position);
					PlayModel playModel = new PlayModel();
					playModel.musicUrl = info.savePath;
					playModel.musicType = 1;
					playModel.musicName = info.musicName;
					playModel.songerName = info.artist;
					List<PlayModel> allList = getDownload2ModelList();
					for (PlayModel allmodel : allList) {
						// Entries equal to the tapped song are marked as playing and all others
						// are cleared before the list goes to the player.
						if (allmodel.equals(playModel)) {
							allmodel.isPlaying = true;
						}else{
							allmodel.isPlaying = false;
						}
					}
					// Passes the tapped position and the full model list, so playback continues
					// through the rest of the downloads.
					PlayUtil.playMusicInListbyPlayModels(getActivity(), position, allList, true);
					adapter.notifyDataSetChanged();
				}
			});
		}else{
			adapter.setData(downedList);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the two registrations made in createView so that the managers stop calling into a
		// destroyed view.
		MusicPlayManager.getInstance(context).removePlayModelChangeListener(playModelChangeListener);
		DownloadManager.getInstance().removeDownLoadStateChangeListener(loadStateChangeListener);
	}

	private void initDownLoaded () {
		// The reply arrives asynchronously in dataHandler, which fills the list.
		DownloadManager.getInstance().getDownloadList(getActivity(), dataHandler);
	}
}
