/*
 * Shows the device's local songs in a list with a letter side bar, and lets the user play one
 * song, play all from the first, open an edit screen or rescan storage. createView builds the
 * views, registers a play-model listener and schedules the first load. Load results arrive in
 * dataHandler, which converts them to PlayModel entries, builds a first-letter index and creates
 * or refreshes the adapter. A rescan walks storage on a worker thread collecting .mp3 paths and
 * hands them to MediaScannerConnection. When the closing marker path completes, it refreshes the
 * system database, reloads the list and closes the progress dialog; isCancel, set by the dialog's
 * cancel button, stops the walk between storage roots and makes scan callbacks return early.
 */
package com.fenberen.musicplayer.ui.my.localmusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.PinyinNavigate;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.sortlistview.SideBar;
import com.fenberen.musicplayer.ui.my.LocalMusicAdapter;
import com.fenberen.musicplayer.ui.my.MusicEditFragment;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.PlayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicSongFragment extends BaseFragment implements
		ILocalFragmentBase, View.OnClickListener {
	
	private TextView randomTextView,songCount;
	private ImageView editBtn;
	private View mView;
	private Context mContext;
	private ListView songListView;
	private LocalMusicAdapter adapter;
	private List<PlayModel> songList;
	private SideBar sideBar;
	private PinyinNavigate pinYinNav;
	private TextView charctor;
	private List<String> charList;
	private DialogManager.MyDialog dialog;
	private TextView dialogMsg;

	/**
	 * Created in initViews; any message on it, whatever its what value, reloads the song list
	 * through MusicInfoManager into dataHandler.
	 */
	protected static Handler updateSong;
	private static final int UPDATE_MSG = 0;
	
	/**
	 * 更新数据
	 */
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		
		@Override
		public void playModelChange(PlayModel pm) {
			// The refresh is posted to a main-looper handler so notifyDataSetChanged runs on the
			// UI thread, whichever thread the manager calls back on.
			if (songListView != null && songListView.getAdapter() != null) {
				Handler handler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						((BaseAdapter) songListView.getAdapter())
								.notifyDataSetChanged();
						super.handleMessage(msg);
					}
				};
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * 歌曲顺序是否已经改变，决定在点击播放是否把内存中的数据刷新到文件中去
	 */
	private Boolean changeList = false;
	
	/**
	 * 数据取得后的处理
	 */
	private Handler dataHandler = new Handler() {

		// msg.obj carries the music info list from MusicInfoManager; the song count is also sent
		// to MyFragment's main handler as message 43 when that handler exists.
		@Override
		public void handleMessage(Message msg) {
			
			//设置歌曲列表
			songList = MusicInfoManager
					.musicInfoListToPlayModelList((List) msg.obj);
			if(MyFragment.MyMainHander != null){
				MyFragment.MyMainHander.obtainMessage(43, songList.size()).sendToTarget();
			}
			
			// One index letter per song, aligned by position with songList, used by the adapter's
			// sections and the side bar.
			charList = initPinyin();
			if (songList != null) {
				if(songCount != null){
					songCount.setText("(" + songList.size() + "首)");
				}
				// The adapter and its click listener are made only on the first load; later loads
				// just swap in the new list and letters.
				if (adapter == null) {
					adapter = new LocalMusicAdapter(getActivity(), 1);
					adapter.setData(songList, charList);
					songListView.setAdapter(adapter);
					songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							if (songList != null && songList.size() > 0) {

								// After the list has changed, the first tap writes the whole list
								// back as the play list in the background, with the tapped
								// position marked playing, then plays the tapped song.
								if(changeList){
									changeList = false;
									playAftSave(position,null);
								}
								
								PlayModel pm = songList.get(position).clone();
								pm.isPlaying = true;
								PlayUtil.play(getActivity(), pm);
							}
						}
					});
					
				} else{
					adapter.setData(songList, charList);
					adapter.notifyDataSetChanged();
				}
			}

		}
	};

	/**
	 * 标记选中歌曲为播放状态并保存到播放列表，在后台执行
	 * 
	 * @param position 被选中歌曲的index      
	 */
	private void playAftSave(final int position,final PlayModel pm) {
		// Runs on a new thread: marks exactly the entry at position as playing and clears every
		// other, then saves a copied ArrayList of the entries. For a 5-song list and position 2,
		// only index 2 ends up true.
		if (songList == null || songList.size() < 1) return;
		Thread thread = new Thread() {
			public void run() {
				for (int i = 0; i < songList.size(); i++) {
					songList.get(i).isPlaying = (i == position);
				}
				ArrayList<PlayModel> tempData = new ArrayList<PlayModel>();
				tempData.addAll(songList);
				if (tempData.size() > 0) {
					MusicPlayManager.getInstance(getActivity()).saveToPlayModelList(tempData);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Collects each song's full pinyin and hands it, with the list view, to the pinyin navigator
	 * when both exist; returns null when no songs are loaded.
	 */
	private List<String> initNavigate(){
		List<String> pinyinList = new ArrayList<String>();
		if(songList != null ){
			for(PlayModel info : songList){
				pinyinList.add(info.pinYin);
			}
			if(pinYinNav != null && songListView != null){
				pinYinNav.setListViewAndPinyin(songListView, pinyinList);
			}
			
			return pinyinList;
		}
		return null;
	}
	
    private List<String> initPinyin(){
        List<String> pinyinList = new ArrayList<String>();
    	for(PlayModel info : songList){
            // Keys on the first character of each pinyin: "zhou" gives "Z", while "1abc" or a
            // non-Latin start gives "#".
            String sortString = info.pinYin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
            	pinyinList.add(sortString.toUpperCase());
            } else {
            	pinyinList.add("#");
            }
    	}
    	
    	return pinyinList;
    }

	@Override
	public void onStart() {
		// When data is already loaded, the adapter is rebound and redrawn on each start.
		if (songList != null && adapter != null) {
			adapter.setData(songList);
			songListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}
	/**
	 * 换取数据之前设置歌曲列表已经改变
	 */
	public void setChangeList() {
		// Any non-null list qualifies, so the next tap saves the list before playing.
		if(songList != null && songList.size() >=0 ){
			changeList = true;
		}
	}
	
	private void initDatas() {
		// The load runs 200 ms later on the main looper; its result comes back through
		// dataHandler.
		Handler handler = new Handler(mContext.getMainLooper());
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MusicInfoManager.getAllMusicInfo(mContext, false,
						dataHandler);
			}
		}, 200);
	}

	void initViews() {
		if (mView != null) {
			randomTextView = (TextView) mView
					.findViewById(R.id.random_textview);
			songCount = (TextView) mView
					.findViewById(R.id.song_count);
			editBtn = (ImageView) mView.findViewById(R.id.edit);
			songListView = (ListView) mView
					.findViewById(R.id.local_song_listview);

			sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
			sideBar.setVisibility(View.VISIBLE);
			charctor = (TextView) mView.findViewById(R.id.dialog);
			sideBar.setTextView(charctor);

			// A touched letter scrolls to the adapter's position for that section; -1 means no
			// song starts with it, and the list is left as is.
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					int position=-1;
					if (adapter != null) {
						position = adapter.getPositionForSection(s.charAt(0));
					}
					if (position != -1) {
						songListView.setSelection(position);
					}
				}
			});

			editBtn.setOnClickListener(this);
			randomTextView.setOnClickListener(this);
		}

		// Lets code elsewhere ask for a reload through this static handler without holding the
		// fragment.
		updateSong = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				MusicInfoManager.getAllMusicInfo(mContext, false,
						dataHandler);
			}
			
		};

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//删除监听
		MusicPlayManager.getInstance(mContext)
		.removePlayModelChangeListener(playModelChangeListener);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.edit:
			Intent intent = new Intent(mContext,MusicEditFragment.class);
			Bundle b = new Bundle();
			
			// The edit screen receives this very songList reference, so its changes reach the same
			// entries; Type 0 travels in a bundle under the "Bundle" extra.
			MusicEditFragment.tempdata = null;
			MusicEditFragment.tempdata = new ArrayList<PlayModel>();
			MusicEditFragment.tempdata = songList;
			b.putInt("Type", 0);
			intent.putExtra("Bundle",b);
			startActivity(intent);
			break;
		case R.id.random_textview:
			// The copy holds the same PlayModel objects, so marking the first as playing and the
			// rest not also changes the entries in songList.
			List<PlayModel> playList = new ArrayList<PlayModel>();
			if (songList != null) {
				playList.addAll(songList);
			}
			if (playList != null && playList.size() > 0) {
				PlayModel pm = null;
				for (int i = 0; i < playList.size(); i++) {
					pm = playList.get(i);
					if (i == 0) {
						pm.isPlaying = true;
					} else {
						pm.isPlaying = false;
					}
				}

				MusicPlayManager.getInstance(getActivity()).play(playList);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void musicDataChanged() {
		initDatas();
	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("本地音乐");
		titlebar.addIcon("扫描", new MenuItem.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(MenuItem menuItem) {
				// Clears any earlier cancel before a new scan starts.
				isCancel = false;
				initScan();
			}
		});

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mView = inflater.inflate(R.layout.my_local_music_song, null);
		initViews();

		initDatas();

		// 添加监听
		MusicPlayManager.getInstance(mContext)
				.addPlayModelChangeListener(playModelChangeListener);

		// Makes the first song tap after the view is built save the list before playing.
		changeList = true;

		return mView;
	}

	/**
	 * 以下是 扫描本地歌曲
	 */

	private void initScan() { // 初始化扫描对话框
		// Builds a single-line, end-ellipsized message view; with a 6 dp unit the padding is 12 dp
		// left, 6 dp top and bottom, 18 dp right.
		View view = LayoutInflater.from(mContext).inflate(R.layout.text_just,
				null);
		dialogMsg = (TextView) view.findViewById(R.id.text);

		dialogMsg.setSingleLine(true);
		dialogMsg.setEllipsize(TextUtils.TruncateAt.END);
		dialogMsg.setText("准备中...");
		int margin = BitmapUtil.dip2px(mContext, 6.0f);
		dialogMsg.setPadding(margin * 2, margin, margin * 3, margin);

		// The walk starts before the dialog is shown; its progress reaches the dialog text only
		// through uiHandler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				scanLocalMusic();
			}
		};
		thread.start();

		dialog = new DialogManager.MyDialog(mContext);
		dialog.setTitle("歌曲扫描中...");
		dialog.setContentView(view);
		dialog.setCancelButton(new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View arg1) {
				isCancel = true;
				return true;
			}
		});
		dialog.show();
	}

	protected void scanLocalMusic() {

		// scanPaths is replaced on each scan, so paths from an earlier scan are not resent.
		List<String> paths = FileUtils.getStoragePathList(mContext);
		scanPaths = new ArrayList<String>();
		for (String path : paths) {
			if (isCancel) {
				return;
			}
			File filePath = new File(path);
			getFiles(filePath);
		}
		// "finish" is a made-up path scanned as a marker, last in the same batch as the found
		// files; its completion callback starts the database refresh.
		scanPaths.add("finish");
		MediaScannerConnection.scanFile(mContext,
				scanPaths.toArray(new String[scanPaths.size()]), null,
				scanCompletedListener);
	}

	/**
	 * Recurses into visible, readable folders except any named "Android"; everything else,
	 * including hidden or unreadable folders, is judged only by name. "a.mp3" and "b.MP3" are
	 * kept, "c.Mp3" is not.
	 */
	private void getFiles(File filePath) {
		File files[] = filePath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if ((files[i].isDirectory() && !files[i].isHidden())
						&& files[i].canRead()) {
					if (!"Android".equals(files[i].getName())) {// 跳过 Android 目录
						getFiles(files[i]); // 递归调用
					}
				} else {
					String file_name = files[i].getName();

					if (file_name.endsWith(".mp3")
							|| file_name.endsWith(".MP3")) {
						scanPaths.add(files[i].getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Called once per scanned path on the scanner's own thread; after a cancel every callback is
	 * ignored.
	 */
	MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			if (isCancel)
				return;

			// The marker is matched with or without a leading slash; every other path is shown as
			// the dialog's current text.
			if (!"finish".equals(path)
					&& !"/finish".equals(path)) {
				uiHandler.obtainMessage(UPDATE_MSG, path).sendToTarget();
			} else {
				MusicInfoManager.updateFromSystemDB(mContext, new Handler( //刷新数据库
						Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// What 0 means the refresh finished: the dialog shows the done text, the
						// cached list is updated and reloaded into dataHandler, and the dialog
						// closes; any other what only shows a toast.
						switch (msg.what) {
						case UPDATE_MSG:
							uiHandler.obtainMessage(UPDATE_MSG, "歌曲扫描完成")
									.sendToTarget();
							MusicInfoManager.update(mContext, true);//刷新MusicInfoList
							MusicInfoManager.getAllMusicInfo(mContext, false,
									dataHandler);//获取全部信息
							dialog.dismiss();
							break;
						default:
							AppUtils.showToastOK(mContext, "歌曲扫描完成");
							break;
						}
					}
				}, false);

			}

		}
	};

	private boolean isCancel = false;
	private List<String> scanPaths;
	private Handler handler = new Handler();
	/**
	 * Applies scan progress text on the main thread, since scan callbacks arrive on other threads.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MSG:
				dialogMsg.setText((String) msg.obj);
				break;

			default:
				break;
			}
		}
	};
}
