/*
 * Lists the device's local songs with a letter side bar and starts playback from them. createView
 * has to run first: it inflates the layout, wires the views and handlers in initViews, registers
 * the play-model listener and sets changeList. MusicInfoManager sends the loaded songs back to
 * dataHandler, which builds or refreshes the adapter. A scan path walks storage for .mp3 files and
 * passes each one to the system media scanner, ending with a "finish" path that triggers a
 * database refresh and a reload. isCancel, set from the scan dialog, stops that walk.
 */
package com.fenberen.musicplayer.ui.my;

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
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.sortlistview.SideBar;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicSongFragment extends BaseFragment implements ILocalFragmentBase ,View.OnClickListener{

	private TextView randomTextView;
	private ImageView editBtn;
	private ListView songListView;
	private SideBar sideBar;
	private PinyinNavigate pinYinNav;
	private List<PlayModel> songList;
	private TextView charctor;
	private List<String> charList;
	private Context mContext;
	private View mView;
	private LocalMusicAdapter adapter = null;
	/**
	 * Static, and assigned again in each initViews call, so the most recently created instance
	 * answers it. Any message sent to it reloads all music info into dataHandler.
	 */
	protected static Handler updateSong=null;
	/**
	 * Registered in createView and removed in onDestroy. On each play-model change it redraws the
	 * list so the row marks follow the current song.
	 */
	private  MusicPlayManager.PlayModelChangeListener playModelChangeListener=new MusicPlayManager.PlayModelChangeListener() {
		
		@Override
		public void playModelChange(PlayModel model) {
			if (songListView!=null&&songListView.getAdapter()!=null) {
				// A new main-looper Handler per change moves the notifyDataSetChanged call onto
				// the UI thread, whichever thread reported the change.
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						((BaseAdapter)songListView.getAdapter()).notifyDataSetChanged();
						super.handleMessage(msg);
					};
				}.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * While true, the next item tap clears it and first saves the whole list as the play list
	 * through playAftSave.
	 */
	private Boolean changeList=false;

	
	/**
	 * Built with no looper argument, so it runs on the thread that created the fragment. msg.obj
	 * holds the music info list. Message 43 tells MyFragment the song count.
	 */
	private Handler dataHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			songList=MusicInfoManager.musicInfoListToPlayModelList((List) msg.obj);
			if (MyFragment.MyMainHander!=null) {
				MyFragment.MyMainHander.obtainMessage(43, songList.size()).sendToTarget();
			}
			// Must come after songList is assigned, because initPinyin reads it.
			charList=initPinyin();
			if (songList!=null) {
				if (adapter==null) {
					adapter=new LocalMusicAdapter(getActivity(),1);
					adapter.setData(songList,charList);
					songListView.setAdapter(adapter);
					songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (songList!=null&&songList.size()>0) {
								if (changeList) {
									changeList=false;
									playAftSave(position,null);
								}
								// The row is cloned, so setting isPlaying marks only the copy
								// handed to the player and leaves the list entry as it was.
								PlayModel model =songList.get(position).clone();
								model.isPlaying = true;
								MusicPlayManager.getInstance(getActivity()).play(model);
							}
						}
					});
					
				}else {
					adapter.setData(songList,charList);
					adapter.notifyDataSetChanged();
				}
				
			}
			
		};
	};
	/**
	 * On a background thread, marks only the row at position as playing and saves a copy of the
	 * list as the play list. For example, with five songs and position 2, only index 2 ends up
	 * with isPlaying true.
	 */
	private void playAftSave(final int position,PlayModel model) {
		if (songList==null||songList.size()<1) {
			return;
		}
		
		new Thread(){
			@Override
			public void run() {
				for (int i = 0; i < songList.size(); i++) {
					if (i==position) {
						songList.get(i).isPlaying=true;
					}else {
						songList.get(i).isPlaying=false;
					}
				}
				ArrayList<PlayModel> list=new ArrayList<PlayModel>();
				list.addAll(songList);
				if (list.size()>0) {
					MusicPlayManager.getInstance(getActivity()).saveToPlayModelList(list);
				}
			};
		}.start();
	}
	
	/**
	 * Collects each song's pinYin in list order and binds them to pinYinNav once both views exist.
	 * Returns null while no songs are loaded.
	 */
	private List<String> initNavigate() {
		List<String> pinyins=new ArrayList<String>();
		if (songList!=null) {
			for (PlayModel model : songList) {
				pinyins.add(model.pinYin);
			}
			if (pinYinNav!=null&&songListView!=null) {
				pinYinNav.setListViewAndPinyin(songListView, pinyins);
			}
			return pinyins;
		}
		return null;
	}
	/**
	 * Yields one section letter per song, in list order. "zhou" gives "Z" and "1abc" gives "#". It
	 * expects songList to be non-null and each pinYin to be non-empty, or substring throws.
	 */
	private List<String> initPinyin() {
		List<String> list=new ArrayList<String>();
		for (PlayModel cm : songList) {
			String sortString = cm.pinYin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				list.add(sortString.toUpperCase());
			}else {
				list.add("#");
			}
		}
		return list;
	}

	@Override
	public void onStart() {
		// On return to the fragment, an already loaded list is attached to the list view again.
		if (songList!=null&&adapter!=null) {
			adapter.setData(songList);
			songListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}
	
	public void setChangeList() {
		// A size is never negative, so the flag is set whenever a list has been loaded.
		if (songList != null && songList.size() >= 0) {
			this.changeList = true;
		}
	}
	
	private void initDatas() {
		MusicInfoManager.getAllMusicInfo(mContext, false, dataHandler);
	}
	void initViews() {
		if (mView != null) {
			randomTextView = (TextView) mView.findViewById(R.id.random_textview);
			editBtn = (ImageView) mView.findViewById(R.id.edit);
			songListView = (ListView) mView.findViewById(R.id.local_song_listview);
			sideBar=(SideBar) mView.findViewById(R.id.sidrbar);
			sideBar.setVisibility(View.VISIBLE);
			charctor=(TextView) mView.findViewById(R.id.dialog);
			sideBar.setTextView(charctor);
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				
				@Override
				public void onTouchingLetterChanged(String s) {
					if (adapter!=null) {
						// A result of -1 means no song sits under that letter, and the list is
						// left where it is.
						int position =adapter.getPositionForSection(s.charAt(0));
						if(position != -1){
							songListView.setSelection(position);
						}
					}
				}
			});
			editBtn.setOnClickListener(this);
			randomTextView.setOnClickListener(this);
		}
		// Set up even when mView is null, so updateSong can always trigger a reload.
		updateSong=new Handler(Looper.getMainLooper()){ 
			@Override 
			public void handleMessage(Message msg) { 
			MusicInfoManager.getAllMusicInfo(mContext, false, dataHandler);
			} 
		}; 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(playModelChangeListener);
	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.random_textview:
			List<PlayModel> playList = new ArrayList<PlayModel>();
			// Nothing is played while songList is still null, before the first load has finished.
			// The first song is marked playing and the whole list is handed over.
			if (songList != null) playList.addAll(songList);
			if (null != playList&&playList.size()>0) {
				for (int i = 0; i < playList.size(); i++) {
					if (i==0) {
						playList.get(i).isPlaying=true;
					}else {
						playList.get(i).isPlaying=false;
					}
				}
				MusicPlayManager.getInstance(getActivity()).play(playList);
			}
			break;
		case R.id.edit:
			Intent intent = new Intent(mContext,MusicEditFragment.class);
			Bundle b = new Bundle();
			// After these three assignments tempdata is the same list object as songList, so the
			// edit screen works on the fragment's own list.
			MusicEditFragment.tempdata = null;
			MusicEditFragment.tempdata = new ArrayList<PlayModel>();
			MusicEditFragment.tempdata = songList;
			// Type 0 travels inside a nested Bundle under the key "Bundle".
			b.putInt("Type", 0);
			intent.putExtra("Bundle", b);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		
	}

	@Override
	public void musicDataChanged() {
		initDatas();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mView = inflater.inflate(R.layout.my_local_music_song, null);
		initViews();
		MusicPlayManager.getInstance(mContext).addPlayModelChangeListener(playModelChangeListener);
		// Makes the first tap after creation save the whole list as the play list.
		changeList=true;
		return mView;
	}

	private void initScan() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.text_just, null);
		dialogMsg = (TextView) view.findViewById(R.id.text);
		dialogMsg.setSingleLine(true);
		dialogMsg.setEllipsize(TextUtils.TruncateAt.END);
		dialogMsg.setText("准备中...");
		// With a 6dp unit the text gets 12dp left, 18dp right and 6dp top and bottom padding.
		int size = BitmapUtil.dip2px(mContext, 6);
		dialogMsg.setPadding(2 * size, size, 3 * size, size);
		// The scan runs off the UI thread, and the dialog is shown right after it starts.
		new Thread() {
			public void run() {
				scanLocalMusic();
			};
		}.start();
		dialog = new DialogManager.MyDialog(mContext);
		dialog.setTitle("歌曲扫描中...");
		dialog.setContentView(view);
		dialog.setCancelButton(new DialogManager.IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {
				// Only raises isCancel, which the scan checks between storage roots and in each
				// scan callback.
				isCancel = true;
				return true;
			}});
		dialog.show();
	}
	/**
	 * Checks isCancel only between storage roots, so a root already being walked is finished. The
	 * "finish" path is a sentinel that the completion listener recognises.
	 */
	protected void scanLocalMusic() {
		List<String> paths = FileUtils.getStoragePathList(mContext);
		for (String path : paths) {
			if (isCancel) {
				return;
			}
			File filePath = new File(path);
			getFiles(filePath);
		}
		updateMediaFile("finish");
	}

	/**
	 * Recurses into readable, non-hidden folders other than ones named "Android". It matches only
	 * the exact suffixes ".mp3" and ".MP3", so ".Mp3" is skipped. listFiles returns null for
	 * unreadable folders, and that case returns early.
	 */
	private void getFiles(File filePath) {
		File[] files = filePath.listFiles();
		if (null == files) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && !files[i].isHidden() && files[i].canRead() && !"Android".equals(files[i].getName())) {
				getFiles(files[i]);
			} else {
				String displayName = files[i].getName();
				if (displayName.endsWith(".mp3") || displayName.endsWith(".MP3")) {
					updateMediaFile(files[i].getAbsolutePath());
				}
			}
		}
	}

	private void updateMediaFile(String filename) {
		MediaScannerConnection.scanFile(mContext, new String[] { filename }, null, scanCompletedListener);
	}

	private DialogManager.MyDialog dialog;

	private TextView dialogMsg;

	/**
	 * Runs once per scanned path on a scanner thread. Ordinary paths are shown in the dialog
	 * through uiHandler. For the sentinel, result 0 from updateFromSystemDB reloads the list and
	 * closes the dialog, and any other result only shows a toast.
	 */
	MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
		public void onScanCompleted(final String path, final Uri uri) {
			if (isCancel) {
				return;
			}
			if ("finish".equals(path) || "/finish".equals(path)) {

				MusicInfoManager.updateFromSystemDB(mContext,new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							uiHandler.obtainMessage(UPDATE_MSG, "歌曲扫描完成").sendToTarget();
							MusicInfoManager.update(mContext, true);
							MusicInfoManager.getAllMusicInfo(mContext, false, dataHandler);
							dialog.dismiss();
							break;
						default:
							AppUtils.showToastOK(mContext, "歌曲扫描完成");
							break;
						}
					}
				}, false);
					
			} else {
				uiHandler.obtainMessage(UPDATE_MSG, path).sendToTarget();
			}
		}
		
	};

	private static final int UPDATE_MSG = 0;

	/**
	 * Scan callbacks arrive off the UI thread, so dialog text updates go through the main looper.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_MSG:
				dialogMsg.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	private Handler handler = new Handler();

	/**
	 * The only assignment in this class sets it to true, so once a scan is cancelled any later
	 * scan in the same instance stops at once.
	 */
	private boolean isCancel = false;

}
