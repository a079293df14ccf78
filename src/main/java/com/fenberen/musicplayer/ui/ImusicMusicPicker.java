/*
 * Activity screen that lists audio tracks from the system media store, plays a preview of a tapped
 * track, and returns the chosen track's media-store content URI as its result. The list is queried
 * on a background thread and handed to the main thread through dataHandler, which builds the
 * adapter. The tapped row index is kept in the "ring" preferences, and the confirm button reads it
 * back. Previews use a looping MediaPlayer that is replaced on each tap. A refresh button walks
 * storage for .mp3 files and passes them to the media scanner while a progress dialog shows each
 * path, then reloads the list.
 */
package com.fenberen.musicplayer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.MusicPickerAdapter;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class ImusicMusicPicker extends BaseActivity {

	private ListView listView;
	private Button btn_sure, btn_cancel;
	/**
	 * Written by the query thread in initDatas and read on the main thread once dataHandler runs;
	 * it is null until then, so the click handlers check it.
	 */
	private List<MediaUtil.MusicInfo> songList;
	private MusicPickerAdapter mAdapter;
	/**
	 * Holds at most one preview player; play(int) releases the previous one before it creates the
	 * next.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The "ring" file stores the selected row index under the key "ring"; the confirm button uses
	 * only this value.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor spe;
	/**
	 * 音乐播放是否已经完成播放了（也就是是否已经停止播放了）
	 */
	private boolean isPlayComplemented = false;
	private boolean isPlayErrored = false;
	/**
	 * Counts errors from the player built in initMediaPlayer and is reset to 0 each time one is
	 * built.
	 */
	private int errorCount = 0;
	/**
	 * Per-instance key in the "imusic" preferences; release() writes false under it, and
	 * onPrepared reads it to decide whether to start or discard the player.
	 */
	private final UUID uuid = UUID.randomUUID();
	/**
	 * 只用于防止重复设置刷新按钮的点击事件
	 */
	boolean isset = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicpicker);

		// The index is reset to 0 on every create, so confirming without a tap returns the first
		// row, and the adapter's first highlight is also row 0.
		sp = getSharedPreferences("ring", 0);
		spe = sp.edit();
		spe.putInt("ring", 0);
		spe.commit();
		mAm = (AudioManager) getSystemService(AUDIO_SERVICE);
		listView = (ListView) this.findViewById(R.id.picker_listview);
		btn_sure = (Button) this.findViewById(R.id.btn_sure);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		initDatas();

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songList == null || songList.size() <= 0) {
					return;
				}
				int location = sp.getInt("ring", 0);
				System.out.println("location==" + location);
				if (location >= 0) {
					MediaUtil.MusicInfo playModel = songList.get(location);
					if (playModel == null) {
						AppUtils.showToast(ImusicMusicPicker.this, "对不起，该歌曲无法设置为铃声！请选择其它歌曲！");
						return;
					}
					if (songList.get(location) == null) {
						return;
					} else if (songList.get(location).id != 0) {

						Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songList
								.get(location).id
								+ "");
						System.out.println("songList.get(location).mediaid===" + songList.get(location).id);

						System.out.println("选择了：" + "+" + songList.get(location).name + "===A返回给系统的URI:" + uri);
						// -1 is RESULT_OK, and the caller gets the content URI as the intent data.
						ImusicMusicPicker.this.setResult(-1, new Intent().setData(uri));
						finish();

					}
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the preview and ends the activity, so a preview never keeps
		// playing behind another screen.
		stop();
		finish();
	}

	private void initView() {
	}

	private void initDatas() {
		try {
			// The media query runs off the main thread; views are touched only later, inside
			// dataHandler.
			new Thread() {
				public void run() {
					System.out.println("开始查询");
					songList = MediaUtil.getSystemMediaInfo(ImusicMusicPicker.this, null, null, null);
					System.out.println("结束查询");
					// The message carries no data; what 0 only signals that songList has been set.
					dataHandler.sendEmptyMessage(0);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; it rebuilds the adapter with the saved index after every reload.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			mAdapter = new MusicPickerAdapter(ImusicMusicPicker.this, sp.getInt("ring", 0));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(mOnItemClickListener);
			if (songList != null) {
				mAdapter.ringList.clear();
				mAdapter.ringList.addAll(songList);
				listView.setAdapter(mAdapter);
			}

			// The handler runs after every reload, and isset makes sure the refresh listener is
			// attached only once.
			if (isset) {
				findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initScan();
					}
				});
				isset = false;
			}

		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder mHolder = new ViewHolder(parent);
			mHolder.iv.setClickable(false);
			/** 选中并播放歌曲 */
			mAdapter.map.clear();
			mAdapter.map.put(position, true);
			mAdapter.notifyDataSetChanged();
			if (songList.size() > position) {
				MediaUtil.MusicInfo item = songList.get(position);
				// The index is saved before playback, so the confirm button uses it even if the
				// preview fails.
				spe.putInt("ring", position);
				spe.commit();
				play(position);
			}

		}
	};

	/**
	 * 当前试听的铃声地址
	 */
	private Uri curRingtoneUri;

	void play(int position) {
		// Each tap replaces the previous preview; the earlier player is stopped and released here.
		curRingtoneUri = Uri.parse(songList.get(position).path);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try {
			// Background playback through MusicPlayManager is paused before the preview player is
			// created.
			MusicPlayManager.getInstance(this).pauseForLocal();
			// MediaPlayer.create returns a prepared player, or null on failure; with null,
			// setLooping throws, the catch below swallows it, and no preview plays.
			mediaPlayer = MediaPlayer.create(this, curRingtoneUri);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放铃声
	 */
	private void play() {
		// Stops any current player, then builds a new non-looping one through initMediaPlayer.
		stop();
		try {
			initMediaPlayer(this);
			mediaPlayer.reset();
			prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMediaPlayer(final Context context) {
		this.errorCount = 0;
		this.isPlayComplemented = false;
		mediaPlayer = MediaPlayer.create(context, curRingtoneUri);
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 铃声播放完后，释放“音频焦点”，以使后台音乐得以重新播放
				mAm.abandonAudioFocus(afChangeListener);
				isPlayComplemented = true;
				// After completion, focus is given back and the player is stopped but kept, so
				// start() can replay it through prepare() without asking for focus again.
				stop();
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				String key = uuid.toString();
				// The default is true when nothing is stored; only release() writes false, and
				// then the key is removed and the player is freed instead of started.
				boolean isRun = SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true);
				if (isRun) {
					start();
				} else {
					SharedPreferencesUtil.removeConfig(context, "imusic", key);
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean result;
				// Returning false lets the platform go on to call the completion listener. Trace:
				// errors 1 to 3 raise errorCount to 3; on the fourth error 3 > 2, so the player is
				// freed and true is returned.
				if (errorCount > 2) {
					isPlayErrored = true;
					mp.stop();
					mp.release();
					mediaPlayer = null;
					result = true;
				} else {
					errorCount = errorCount + 1;
					result = false;
				}
				return result;
			}
		});
	}

	public void prepare() {
		try {
			// Only starts the player; exceptions, including one from a null player, are printed
			// and swallowed.
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		try {
			// A finished player replays without a new focus request; otherwise playback starts
			// only if focus is granted.
			if (isPlayComplemented) {
				isPlayComplemented = false;
				prepare();
			} else {
				// 请求音频焦点
				boolean result = requestAudioFocus();
				if (result) {
					mediaPlayer.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			// Stopping from an invalid state throws IllegalStateException, which is caught here.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		try {
			// 设置uuid已失效
			SharedPreferencesUtil.setConfig(this, "imusic", uuid.toString(), false);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				// 铃声播放完后，释放“音频焦点”，以使后台音乐得以重新播放
				mAm.abandonAudioFocus(afChangeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Getting focus back resumes through start(); every kind of loss, including the one that
	 * allows ducking, pauses playback.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				start();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				pause();
				break;
			}
		}
	};
	private AudioManager mAm;

	private boolean requestAudioFocus() {
		// 请求音频焦点
		int result = mAm.requestAudioFocus(afChangeListener,
		// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		// Any result other than granted counts as refused.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	public void pause() {
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the row's text and image views by id inside the given view.
	 */
	public static class ViewHolder {
		TextView tv;
		ImageView iv;

		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.select_imagebtn_ring_tv);
			iv = (ImageView) v.findViewById(R.id.select_imagebtn_btn);
		}
	}

	/**
	 * 标题栏
	 */
	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	private DialogManager.MyDialog dialog;
	private TextView dialogMsg;

	private void initScan() {
		LayoutInflater lif = LayoutInflater.from(this);
		View view = lif.inflate(R.layout.text_just, null);
		dialogMsg = (TextView) view.findViewById(R.id.text);
		dialogMsg.setSingleLine(true);
		dialogMsg.setEllipsize(TextUtils.TruncateAt.END);
		dialogMsg.setText("准备中...");
		// 6 dp in pixels is the base unit, giving padding of 12 dp left, 6 dp top, 18 dp right and
		// 6 dp bottom.
		int size = BitmapUtil.dip2px(this, 6);
		dialogMsg.setPadding(size * 2, size, size * 3, size);
		// Cleared before the scan thread starts, so an earlier cancel does not stop the new scan.
		isCancel = false;
		new Thread() {
			public void run() {
				scanLocalMusic();// 本地扫描，建库
			};
		}.start();

		dialog = new DialogManager.MyDialog(this);
		dialog.setTitle("歌曲扫描中...");
		dialog.setContentView(view);
		dialog.setCancelButton(new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				// Only sets the flag; scanning checks it between storage roots, and progress
				// callbacks are dropped once it is set.
				isCancel = true;
				return true;
			}
		});
		dialog.show();
	}

	private boolean isCancel = false;

	protected void scanLocalMusic() {
		List<String> paths = FileUtils.getStoragePathList(this);
		for (String path : paths) {
			if (isCancel) {
				return;
			}
			File filePath = new File(path);
			getFiles(filePath);
		}
		// The marker path "finish" is sent last; its scan callback tells the listener to refresh
		// the database.
		updateMediaFile("finish");
	}

	private void getFiles(File filePath) {
		File[] files = filePath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Hidden or unreadable directories are not walked and go to the file-name check
				// instead.
				if (files[i].isDirectory() && !files[i].isHidden() && files[i].canRead()) {
					// A folder named exactly Android is skipped at every depth.
					if (!"Android".equals(files[i].getName())) { // 不扫描Android目录
						getFiles(files[i]);
					}
				} else {
					String displayName = files[i].getName();
					// Only the exact suffixes .mp3 and .MP3 match, so song.Mp3 is ignored.
					if (displayName.endsWith(".mp3") || displayName.endsWith(".MP3")) {
						updateMediaFile(files[i].getAbsolutePath());
					}
				}
			}
		}
	}

	private void updateMediaFile(String filename) {
		// Each file is a separate scan request with no MIME type, and each result arrives later on
		// scanCompletedListener.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null, scanCompletedListener);
	}

	MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
		@Override
		public void onScanCompleted(final String path, Uri uri) {
			if (isCancel) {
				return;
			}
			// Both "finish" and "/finish" count as the end marker; any other path is posted to
			// uiHandler as dialog text, because this callback may not run on the main thread.
			if (!"finish".equals(path) && !"/finish".equals(path)) {
				uiHandler.obtainMessage(UPDATE_MSG, path).sendToTarget();// 扫到歌曲时，不断更新进度文字
			} else {
				MusicInfoManager.updateFromSystemDB(ImusicMusicPicker.this, new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// what 0 means the database update is done: the list is reloaded, songList
						// is queried again through initDatas, and the dialog is closed; any other
						// value is shown as a count.
						case 0:
							uiHandler.obtainMessage(UPDATE_MSG, "歌曲扫描完成").sendToTarget();
							MusicInfoManager.update(ImusicMusicPicker.this, true);
							MusicInfoManager.getAllMusicInfo(ImusicMusicPicker.this, false, dataHandler);
							initDatas();
							dialog.dismiss();
							break;
						default: // 数字是已搜索到的数量
							AppUtils.showToastOK(ImusicMusicPicker.this, "已更新：" + msg.what + "首");
							break;
						}
					}
				}, false);

			}
		}
	};
	/**
	 * Bound to the main looper, so scanner callbacks from other threads can update dialogMsg.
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
	/**
	 * It has the same value as the what 0 sent to dataHandler, but the two go to different
	 * handlers, so they do not clash.
	 */
	private static final int UPDATE_MSG = 0;

}
