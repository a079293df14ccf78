/*
 * Reads music entries from the system MediaStore and drives media scanning, either of one file or
 * of every storage root. On level 18 or higher a full scan lists all files under the storage paths
 * on a background thread and keeps those with a known media suffix. It then hands the list to a
 * main-thread handler that scans one file at a time, each completion queueing the next. Older
 * levels just broadcast a mount intent. Callers' handlers receive MEDIA_SCANNER_STARTED and
 * MEDIA_SCANNER_FINISHED codes from the scan itself and from one shared receiver for the system
 * scanner's broadcasts.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.telmerex.imusic.model.MediaScanner;
import com.telmerex.imusic.utils.FileUtils;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.fenberen.musicplayer.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MediaUtil {
	
	/**
	 * Handlers waiting for scanner broadcasts; each one is removed after it gets a finished
	 * message, and the receiver is dropped when the list empties. The same handler can appear more
	 * than once.
	 */
	private static List<Handler> scanMediaHandlerList = new ArrayList<Handler>();
	private static boolean isRegistScanMediaHandler = false;
	
	// 媒体文件后缀
	private static final String[] MEDIA_SUFFIX = new String[] {
		"mp3", "aac", "amr", "mid", "mp4", "mpeg", "ogg", "ram", "wav"
	};
	// 歌曲(MP3）的最小时长
	public static final int MIN_MUSIC_TIME = 1 *60 * 1000;
	
	// 扫描状态
	public static final int MEDIA_SCANNER_STARTED = 0;
	public static final int MEDIA_SCANNER_FINISHED = 1;
	
	// 正在扫描
	public static boolean isScanning = false;
	
	// 媒体信息类
	public static class MusicInfo {
		public int id;
		public String name;
		public String artist;
		public String album;
		public String path; // 绝对地址
		/**
		 * Milliseconds from the MediaStore row; above MIN_MUSIC_TIME for every entry built by
		 * getSystemMediaInfo.
		 */
		public int duration;
		public long size;
		public String mimeType;
		public boolean isMusic;
	}
	
	/**
	 * Returns null when context is null, otherwise a list that is empty if the query gives no
	 * cursor or no rows; selection, arguments and sort order go straight to the external audio
	 * query.
	 */
	public static List<MusicInfo> getSystemMediaInfo(Context context,
			String selection, String[] selectionArgs, String sortOrder) {
		List<MusicInfo> list = null;
		if (context != null) {
			list = new ArrayList<MusicInfo>();
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				MusicInfo mi;
				do {
					// Only tracks strictly longer than MIN_MUSIC_TIME are kept: with 1*60*1000 =
					// 60000 ms, a track of exactly 60000 ms is skipped and one of 60001 ms is
					// kept.
					if (cursor.getInt(cursor.getColumnIndex("duration")) > MIN_MUSIC_TIME) {
						mi = new MusicInfo();
						mi.id = cursor.getInt(cursor.getColumnIndex("_id"));
						mi.name = cursor.getString(cursor.getColumnIndex("title"));
						mi.artist = cursor.getString(cursor.getColumnIndex("artist"));
						mi.album = cursor.getString(cursor.getColumnIndex("album"));
						mi.path = cursor.getString(cursor.getColumnIndex("_data"));
						mi.duration = cursor.getInt(cursor.getColumnIndex("duration"));
						mi.size = cursor.getLong(cursor.getColumnIndex("_size"));
						mi.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
						
						System.out.println("=====" + mi.path + "=====" + mi.name
								+ "=====" + mi.artist);
						
						list.add(mi);
					}
				} while (cursor.moveToNext());
			}
			// Closed after the loop, so an empty result also releases the cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 扫描状态：是否正在扫描外部存储
	 * @param context
	 * @return
	 */
	public static boolean isMediaScannerScanning(Context context) {
		boolean result = false;
		// Asks the scanner URI which volume is being scanned; true only when the first row names
		// "external", false when no cursor comes back.
		Cursor cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
				new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			result = "external".equals(cursor.getString(0));
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns the text after the last dot, so "song.mp3" gives "mp3"; with no dot or a trailing
	 * dot, as in "song" or "song.", the whole input comes back. Case is kept, so "SONG.MP3" gives
	 * "MP3".
	 */
	private static String getExtensionName(String filename) { 
	    if ((filename != null) && (filename.length() > 0)) { 
	        int dot = filename.lastIndexOf('.'); 
	        if ((dot >-1) && (dot < (filename.length() - 1))) { 
	            return filename.substring(dot + 1); 
	        } 
	    } 
	    return filename; 
	}
	
	/**
	 * 扫描SD卡文件，将媒体文件添加到系统资源库
	 * android4.3以上，使用异步，一行一行的扫描，IO操作，异步任务
	 * @param context
	 * @param handler
	 */
	public static void scanMedia(Context context, Handler handler) {
		// Registering first means the handler is already listening when scanning starts;
		// registration itself sends MEDIA_SCANNER_STARTED, and on level 18+ the task sends a
		// second one.
		if (handler != null) {
			// 操作通知
			registScanMediaHandler(context, handler);
		}
	    if (Build.VERSION.SDK_INT >= 18) {
	    	List<String> sdcardList = FileUtils.getStoragePathList(context);
	    	new MediaScanTask(context, sdcardList, handler).execute();
	    } else if (context != null) {
			// android 4.2以下直接广播
			Intent mediaMountedIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
			Uri data = Uri.parse("file://" + FileUtils.getExternalStoragePath(context));
			mediaMountedIntent.setData(data);
			context.sendBroadcast(mediaMountedIntent);
	    }
	}
	
	/**
	 * Lists and filters files off the main thread, then scans on the main looper; the context is
	 * held softly, so a collected context ends the chain early with a finished message.
	 */
	static class MediaScanTask extends AsyncTask<Void, Integer, Integer> {

		private List<String> sdcardList;
		Handler handler;
		SoftReference<Context> contextSoftReference;

		private MediaScanTask(Context context, List<String> sdcardList, Handler handler) {
			this.contextSoftReference = new SoftReference<Context>(context);
			this.sdcardList = sdcardList;
			this.handler = handler;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 开始扫描
			if (handler != null) {
				handler.sendEmptyMessage(MEDIA_SCANNER_STARTED);
			}
			// 正在扫描
			MediaUtil.isScanning = true;

			// Paths from all storage roots are merged into one list before filtering.
			List<String> totalfiles = new ArrayList<String>();
			for (int i = 0; i < sdcardList.size(); i++) {
				String thePath = sdcardList.get(i);
				List<String> filesList = FileUtil.listFilePath(thePath);

				// 将所有文件放在集合中
				totalfiles.addAll(filesList);
			}

			// Files whose extension is not exactly one of MEDIA_SUFFIX are removed in place
			// through the iterator.
			List<String> suffix = Arrays.asList(MEDIA_SUFFIX);
			for (Iterator<String> iterator = totalfiles.iterator(); iterator
					.hasNext(); ) {
				String mStr = iterator.next();
				String extName = getExtensionName(mStr);
				if (!suffix.contains(extName)) {
					iterator.remove();
				}
			}

			// 在主线程中逐个扫描文件，每扫描完一个再处理下一个
			Handler mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					@SuppressWarnings("unchecked")
					final List<String> files = (List<String>) msg.obj;
					// The context is fetched again for each message, so it can be collected
					// between two files.
					Context context = contextSoftReference.get();
					//完成的回调
					if (files != null && !files.isEmpty() && context != null) {
						// The same list object travels through every message and shrinks by one
						// path per step; the next file is scanned only after the previous one
						// reports completion.
						final String file = files.remove(0);
						MediaScannerConnection.scanFile(context, new String[]{file}, null, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String s, Uri uri) {
								// Posts the next step back through this main-looper handler,
								// carrying the shortened list.
								obtainMessage(0, files).sendToTarget();
							}
						});
					} else {
						//结束扫描
						if (handler != null) {
							handler.sendEmptyMessage(MEDIA_SCANNER_FINISHED);
						}
						//结束所有的扫描任务
						isScanning = false;
					}
				}
			};
			// Starts the chain and returns at once; the result 0 says nothing about the scan,
			// which continues after doInBackground ends.
			mHandler.obtainMessage(0, totalfiles).sendToTarget();
			return 0;
		}
	}

	/**
	 * 媒体扫描结果存入系统媒体库
	 * @param context
	 * @param filePath
	 * @param fileType
	 */
	public static void scanMeidaToSystemDB(Context context, String filePath, String fileType) {
		if (context != null) {
			// Hands the path and type to MediaScanner; nothing happens for a null context.
			MediaScanner mediaScanner = new MediaScanner(context);
			mediaScanner.scanFile(filePath, fileType);
		}
	}
		  
	/**
	 * Synchronized on the class, so concurrent callers append safely and only one of them
	 * registers the receiver.
	 */
	private synchronized static void registScanMediaHandler(Context context, final Handler handler) {
		
		scanMediaHandlerList.add(handler);
		
		// Only the first registration since the last unregister creates and registers a receiver;
		// later handlers join the same list.
		if (!isRegistScanMediaHandler) {
			isRegistScanMediaHandler = true;
			
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			intentFilter.addDataScheme("file");
			BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					boolean isScaningSDCard = true;
					// On devices whose user-agent string appears in the scaning_sdcard array, only
					// broadcasts whose data is exactly the sdcard mount path count; on all other
					// devices every broadcast counts.
					if (Arrays.asList(context.getResources().getStringArray(
							R.array.scaning_sdcard)).contains(
							PhoneUtil.getInstance(context).getPhoneUA())) {
						String dataString = intent.getDataString();
						isScaningSDCard = "file:///mnt/sdcard".equals(dataString);
					}

					if (!scanMediaHandlerList.isEmpty() && isScaningSDCard) {
						String action = intent.getAction();
						for (Iterator<Handler> it = scanMediaHandlerList.iterator(); it
								.hasNext();) {
							Handler handler = it.next();
							if (Intent.ACTION_MEDIA_SCANNER_STARTED
									.equals(action)) {
								handler.sendEmptyMessage(MEDIA_SCANNER_STARTED);
							} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED
									.equals(action)) {
								// A finished broadcast notifies and drops every waiting handler,
								// so each registration hears at most one finished event from this
								// receiver.
								handler.sendEmptyMessage(MEDIA_SCANNER_FINISHED);
								it.remove();

								// Unregistered from inside onReceive through the application
								// context, the same context it was registered on.
								if (scanMediaHandlerList.isEmpty()) {
									// 清理监听
									context.getApplicationContext()
											.unregisterReceiver(this);
									isRegistScanMediaHandler = false;
								}
							}
						}
					}
				}
			};
	
			if (context != null) {
				context.getApplicationContext().registerReceiver(mediaReceiver, intentFilter);
			}
		}
		// Sent to the new handler right away, whether or not the system scanner is running.
		handler.sendEmptyMessage(MEDIA_SCANNER_STARTED);
	}
	
	/**
	 * Scans one path; on level 18+ the handler can hear finished both from the scan callback and
	 * from the shared receiver.
	 */
	public static void scanMediaFile(Context context, String path, final Handler handler) {
		if (handler != null) {
			// 操作通知
			registScanMediaHandler(context, handler);
		}

		if (Build.VERSION.SDK_INT >= 18) {
			// Like the registration above, this tolerates a null handler.
			if (handler != null) {
				handler.sendEmptyMessage(MEDIA_SCANNER_STARTED);
			}
			MediaScannerConnection.scanFile(context, new String[]{path}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String s, Uri uri) {
					if (handler != null) {
						handler.sendEmptyMessage(MEDIA_SCANNER_FINISHED);
					}
				}
			});
		} else {
			//普通文件的扫描
			File file = new File(path);
			// Below level 18 only an existing regular file is broadcast; directories and missing
			// paths are skipped without notice.
			if (file.isFile() && file.exists()) {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		}

	}
	
}
