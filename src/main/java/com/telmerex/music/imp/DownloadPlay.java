/*
 * Downloads a remote track into a local cache file and feeds that file to a MusicPlayer while the
 * download is still running. downloadMusic starts DownloadFileUtil with a handler on a background
 * HandlerThread; its messages (0 progress, 1 done, 2 failure, 3 pause) update a per-URL
 * DownloadPlayTask in taskMap and the player's buffer value. Once enough data has arrived, the
 * partial file becomes the player's source, and if morePlayer is enabled, PlayerMonitorHandler
 * polls once a second and swaps in a second player loaded with the larger file. A network listener
 * cancels the download on disconnect and resumes it from the saved offset on reconnect.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.music.Status;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * @类描述：音乐下载、缓存工具类
 */
public class DownloadPlay {
	
	/**
	 * 在线播放的歌曲地址
	 */
	private static String url;
	
	/**
	 * 是否由于网络的原因暂停的缓存。
	 */
	private static boolean isPauseByNoNetwork = false;
	/**
	 * 下载任务 key:url value:DownloadPlayTask
	 */
	private static final Map<String, DownloadPlayTask> taskMap = new HashMap<String, DownloadPlayTask>();
	/**
	 * 音乐下载线程
	 */
	private static HandlerThread handlerThread;
	/**
	 * 播放器监控线程
	 */
	private static HandlerThread playerMoniterThread;
	/**
	 * 播放器监控handler
	 */
	private static PlayerMonitorHandler monitorHandler;
	
	/**
	 * 监听网络变化监听器
	 */
	private static final NetworkUtil.NetworkConnectivityChangeListener listener = new NetworkUtil.NetworkConnectivityChangeListener() {
		
		@Override
		public void networkConnectivityChange(boolean networkAvailable) {
			// Only the task for the latest URL given to downloadMusic reacts to network changes.
			if(!TextUtils.isEmpty(url)){
				DownloadPlayTask downloadPlayTask = taskMap.get(url);
				if(networkAvailable){
					// 网络有效
					if(isPauseByNoNetwork){
						isPauseByNoNetwork = false;
						if(downloadPlayTask != null){
							// Restarts only a download that this listener paused; downloadMusic
							// resumes from the task's stored startPoint and fileSize.
							downloadMusic(downloadPlayTask.context, downloadPlayTask.player, downloadPlayTask.url);
						}
					}
				} else {
					// 网络无效
					if(downloadPlayTask != null){
						// Setting the flag makes case 2 of the download handler skip its error
						// report while the network is down.
						DownloadFileUtil.cancelDownload(downloadPlayTask.flag);
						isPauseByNoNetwork = true;
					}
				}
			}
		}
	};

	/**
	 * 获得播放器监控handler
	 * @return
	 */
	private static PlayerMonitorHandler getMonitorHandler(String url){
		// One monitor handler serves every download; later calls retarget it to the new URL.
		if(monitorHandler == null){
			monitorHandler = new PlayerMonitorHandler(getPlayerMoniterThreadLooper(), url);
		} else {
			monitorHandler.setUrl(url);
		}
		return monitorHandler;
	}
	
	/**
	 * 获得播放器监控线程的Looper，线程未启动时启动
	 * @return
	 */
	private static Looper getPlayerMoniterThreadLooper(){
		if(playerMoniterThread == null){
			playerMoniterThread = new HandlerThread("player moniter");
		}
		// HandlerThread.getLooper blocks until the started thread has created its Looper.
		if(!playerMoniterThread.isAlive()){
			playerMoniterThread.start();
		}
		return playerMoniterThread.getLooper();
	}
	
	/**
	 * 清理音乐缓存
	 * @param context
	 */
	public static void cleanCache(Context context){
		File file = new File(getCachePath(context));
		if(file.exists()){
			FileUtil.removeDir(file);
		}
	}
	
	/**
	 * 获得缓存路径
	 * @param context
	 * @return
	 */
	private static String getCachePath(Context context){
		StringBuilder builder = new StringBuilder();
		// External storage is used only when onlineCacheFile is "sdcard" and the card is mounted;
		// otherwise the app's private files directory. The returned path ends in "music/", and the
		// directory is created on demand.
		if("sdcard".equalsIgnoreCase(MusicPlayerConfig.getString("onlineCacheFile")) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			builder.append(Environment.getExternalStorageDirectory().getPath());
		} else {
			builder.append(context.getFilesDir().getPath());
		}
		// Ensures exactly one slash before "music/" whether or not the base path already ends in
		// one.
		if(!builder.toString().endsWith("/")){
			builder.append("/");
		}
		builder.append("music/");
		File file = new File(builder.toString());
		if(!file.exists()){
			file.mkdirs();
		}
		
		return builder.toString();
	}

	/**
	 * 下载歌曲。
	 * @param context
	 * @param player 播放Player。
	 * @param url 源地址。
	 */
	public static void downloadMusic(final Context context,final MusicPlayer player,String url) {
		// 注册网络状态改变监听器
		NetworkUtil.registNetworkConnectivityChangeListener(context, listener);
		
		synchronized (taskMap) {
		DownloadPlayTask task = null;
		// Reusing an existing task keeps its startPoint, fileSize and cache path, so a repeated
		// call resumes instead of starting over.
		if(taskMap.containsKey(url)){
			task = taskMap.get(url);
		} else {
			task = new DownloadPlayTask();
		}
		task.player = player;
		
		// For an empty or non-http(s) URL the method returns having only set the player on an
		// existing task; nothing is stored or downloaded.
		if(TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)){
			return;
		}
		// The static url marks the single active download; handler messages for any other URL are
		// dropped.
		DownloadPlay.url = url;
		task.url = url;
		task.context = context;
		// 线程任务加进去。
		taskMap.put(url, task);
		// Completion and failure quit this thread and set it to null, so a fresh thread is built
		// here.
		if(handlerThread == null){
			handlerThread = new HandlerThread("music_download_play_thread");
		}
		if(!handlerThread.isAlive()){
			handlerThread.start();
		}
		final DownloadPlayTask task2 = task;
		// Writes into the MD5-named cache file from startPoint; the returned flag identifies this
		// download for cancelDownload.
		task.flag = DownloadFileUtil.download(context, url, getCacheFile(context, url), task.startPoint, task.fileSize, new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				synchronized (taskMap) {
					DownloadPlayTask downloadPlayTask = null;
					String downloadURL = msg.getData().getString("url");
					if(taskMap.containsKey(downloadURL)){
						downloadPlayTask = taskMap.get(downloadURL);
					}
					// Ignores messages when the task has no player or belongs to a URL other than
					// the current one.
					if(downloadPlayTask == null || downloadPlayTask.player == null || !downloadURL.equals(DownloadPlay.url)){
						return ;
					}
					Log.d("imusic-serveice", "DownloadPlay: msg.what:"+msg.what+" msg.arg1:"+msg.arg1+" msg.arg2:"+msg.arg2);
					switch (msg.what) {
					case 0:
						// 缓存进度。
						int progress = 0;
						if(msg.arg2 > 0){    //文件大小>0
							// Long arithmetic avoids int overflow: 30,000,000 of 60,000,000 bytes
							// gives 3,000,000,000 / 60,000,000 = 50, which would overflow as int.
							progress = (int) (msg.arg1 * 100L / msg.arg2);  //文件缓存的百分比
						}
						task2.startPoint = msg.arg1;
						task2.fileSize = msg.arg2;
						downloadPlayTask.player.setBuffer(progress);   //设置缓存值
						// The partial file is handed over once, when either bufferKB kilobytes
						// have arrived or progress reaches bufferSize percent; if bufferKB were
						// 200, that is 204,800 bytes.
						if(!downloadPlayTask.isSetDataSource && (msg.arg1 >= (MusicPlayerConfig.getInteger("bufferKB") * 1024)
								|| progress >= MusicPlayerConfig.getInteger("bufferSize"))){
							downloadPlayTask.player.setDataSource(getCacheFile(downloadPlayTask.context, downloadURL),false);
							downloadPlayTask.isSetDataSource = true;
							// maxBuffer records the progress at which the current source was
							// loaded, which the monitor's swap condition compares against; on API
							// 14 and below, setFixedMaxBuffer can pin it at 95 instead.
							if(Build.VERSION.SDK_INT > 14){
								downloadPlayTask.maxBuffer = progress;
								Log.d("imusic-playerService", "===>>>doNotsetFixedMaxBuffer sdk>14");
							} else {
								if("true".equalsIgnoreCase(MusicPlayerConfig.getString("setFixedMaxBuffer"))){
									downloadPlayTask.maxBuffer = 95;
									Log.d("imusic-playerService", "===>>>setFixedMaxBuffer");
								} else {
									Log.d("imusic-playerService", "===>>>doNotsetFixedMaxBuffer");
									downloadPlayTask.maxBuffer = progress;
								}
							}
							if(MusicPlayerConfig.getString("ua").toLowerCase().contains("coolpad 5210")){
								Log.d("imusic-playerService", "coolpad 5210  not reSetDataSource...");
							} else {
								String morePlayer = MusicPlayerConfig.getString("morePlayer");
								if(!TextUtils.isEmpty(morePlayer) && "true".equals(morePlayer.toLowerCase())){
									// Starts the monitor's one-second polling loop for this URL.
									getMonitorHandler(downloadURL).sendEmptyMessage(0);
								}
							}
						}
						break;
					case 1:
						// 缓存完成。
						downloadPlayTask.maxBuffer = 100;	//将该任务的最大缓冲设置为100
						downloadPlayTask.player.setBuffer(100); //设置当前播放器的缓冲
						taskMap.put(downloadURL, downloadPlayTask);
						NetworkUtil.unRegisterNetworkConnectivityChangeListener(context, listener);
						handlerThread.quit();
						handlerThread = null;
						break;
					case 2:
						// 缓存失败...
						if(!isPauseByNoNetwork){
							downloadPlayTask.player.sendPlayerMsg(0,null);
							downloadPlayTask.flag = null;
							if(downloadPlayTask.player.getBuffer() <= 0){
								downloadPlayTask.player.setPlayerStatus(Status.error);
								taskMap.remove(DownloadPlay.url);
							}
						}
						// Quit in both branches, so the next downloadMusic builds a new thread.
						handlerThread.quit();
						handlerThread = null;
						break;
					case 3:
						// 缓存暂停：记录进度后重新下载
						if(task2 != null){
							// Only positive figures replace the saved ones, so a pause without
							// them resumes from the previous offset.
							if(msg.arg1 > 0){
								task2.startPoint = msg.arg1;
							}
							if(msg.arg2 > 0){
								task2.fileSize = msg.arg2;
							}
							DownloadFileUtil.cancelDownload(task2.flag);
							Log.d("imusic-serveice", "DownloadPause reDownload...");
							// The download restarts from the recorded offset; this clears
							// isPauseByNoNetwork so a later failure is reported normally.
							downloadMusic(task2.context, task2.player,task2.url);
							isPauseByNoNetwork = false;
						}
						break;
					}
				}
			}
		});
		}
	}
	
	/**
	 * 取消下载歌曲。
	 * @param curUrl 源地址。
	 */
	public static void cancel(String curUrl) {
		synchronized (taskMap) {
			DownloadPlayTask task = taskMap.get(curUrl);
			// A task with an empty flag stays in the map.
			if(task != null && !TextUtils.isEmpty(task.flag)){
				DownloadFileUtil.cancelDownload(task.flag);
				taskMap.remove(curUrl);
			}
		}
	}
	
	/**
	 * 获取当前音频的缓存文件
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getCacheFile(Context context, String url){
		DownloadPlayTask task = null;
		if(taskMap.containsKey(url)){
			task = taskMap.get(url);
		} else {
			task = new DownloadPlayTask();
		}
		// The path is computed once per URL and cached on its task; an unknown URL gets a new task
		// stored only to hold the path.
		if(TextUtils.isEmpty(task.cacheFileFullPath)){
			//缓存文件路径+音频地址字符串的MD5值
			task.cacheFileFullPath = new StringBuilder(getCachePath(context)).append(MD5Util.getMD5String(url)).toString();
			taskMap.put(url, task);
		}
		return task.cacheFileFullPath;
	}
	
	static class PlayerMonitorHandler extends Handler {
		
		private String url;
		public PlayerMonitorHandler(Looper looper,String url) {
			super(looper);
			this.url = url;
		}
		
		public void setUrl(String url){
			this.url = url;
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (taskMap) {
				// Polling stops once the URL's task is gone or has no player.
				if (taskMap.containsKey(url)) {
					DownloadPlayTask downloadTask = taskMap.get(url);
					// 播放器
					final MusicPlayer player = downloadTask.player;
					// 缓存进度
					int buffer = downloadTask.maxBuffer;

					if (player == null) {
						removeMessages(0);
					} else {
						// Swaps when the player is started with a known duration and either the
						// download has finished or position reaches maxPlay times the buffered
						// fraction; with duration 200,000 ms, buffer 40 and maxPlay 0.9, the
						// threshold is 7,200,000 against position*100, so at 72,000 ms.
						if (player.getPlayerStatus() == Status.started && player.getDuration() > 0 &&
								(buffer == 100 || player.getCurrentPosition() * 100 >= (player.getDuration() * buffer * MusicPlayerConfig.getFloat("maxPlay")))) {

							// 用新的播放器重新加载缓存文件，准备完毕后切换播放
							final AtomicInteger currentPosition = new AtomicInteger(0);
							final MusicPlayer musicPlayer = new MusicPlayer(downloadTask.context);
							// new Handler() binds to the calling monitor thread's Looper; on
							// message 5 the new player seeks to the saved position and starts
							// while the old one stops and takes over the new player's underlying
							// player, except on Foxconn devices, where the old player only seeks.
							musicPlayer.setPlayerHandler(new Handler(){
								public void handleMessage(android.os.Message msg) {
									switch (msg.what) {
									case 5:
										// 准备完毕
										if(!Build.MANUFACTURER.contains("Foxconn")){    //当前设备不是富士康
											musicPlayer.seekTo(currentPosition.get());
											musicPlayer.start();
											player.stop(false);
											player.setPlayer(musicPlayer.getPlayer());
										} else {
											player.seekTo(currentPosition.get());
										}
										break;
									}
								};
							});
							// Position is captured before preparing, so the new player resumes
							// where the old one was when the reload began.
							currentPosition.set(player.getCurrentPosition());
							musicPlayer.setDataSource(getCacheFile(downloadTask.context, downloadTask.url));
							musicPlayer.prepareAsync();
							// 更新最新进度
							downloadTask.maxBuffer = player.getBuffer();
							if(downloadTask.maxBuffer == 100){
								downloadTask.maxBuffer = 0;
								taskMap.remove(url);
							} else {
								// Removing pending messages before each delayed send keeps at most
								// one poll queued.
								removeMessages(0);
								sendEmptyMessageDelayed(0, 1 * 1000);
							}
						} else {
							removeMessages(0);
							sendEmptyMessageDelayed(0, 1 * 1000);
						}
					}
				} else {
					removeMessages(0);
				}
			}
		}
	}
	
	/**
	 * 下载任务
	 */
	private static class DownloadPlayTask {
		/**
		 * 完整缓存地址
		 */
		public String cacheFileFullPath; 
		/**
		 * 播放器
		 */
		public MusicPlayer player;
		/**
		 * 音频地址
		 */
		public String url;
		/**
		 * 任务ID
		 */
		public String flag; 
		/**
		 * 文件开始位置
		 */
		public long startPoint;
		/**
		 * 文件大小
		 */
		public long fileSize;
		/**
		 * Set once the partial file has been handed to the player, so the size threshold triggers
		 * only once per task.
		 */
		public boolean isSetDataSource;
		/**
		 * Download progress, as a percentage, at the last source load; 100 means fully downloaded.
		 */
		public int maxBuffer;
		public Context context;
	}
}
