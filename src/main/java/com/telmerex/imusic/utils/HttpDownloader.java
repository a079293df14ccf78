/*
 * Downloads files and bitmaps over HTTP on background threads and reports the results to callers
 * through listener objects. Queued downloads are grouped per Context in a shared singleton task
 * manager. A DownloadListThread drains one Context's list in order, and a request for the same URL
 * and path joins the existing task's listeners instead of creating a second task. Listener
 * callbacks from the queue are posted to the main thread through each listener's Handler, and a
 * listener's onProgress result can stop a transfer. asyncDownWithExtraCache puts a disk cache in
 * front of the queue: it checks a database record and the image bounds before reusing a file, and
 * records a file once its length matches the content length.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.cache.CacheManager;
import com.telmerex.imusic.cache.db.entity.CacheEntity;
import com.fenberen.musicplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HttpDownloader {
	/**
	 * 加入一个下载任务到列表中
	 * 
	 * @param context
	 *            当前环境
	 * @param strUrl
	 *            下载连接
	 * @param filePath
	 *            保存文件路径
	 * @param downLoadListener
	 *            下载完成回调
	 */
	public static void asyncDownLoadInList(Context context, String strUrl, String filePath, DownFileListener downLoadListener) {
		if (downLoadListener == null)
			throw new NullPointerException("the downLoadListener param can't be null");

		// Tasks match on context, URL and path together. A match only gains another listener, so
		// two callers asking for the same file share one transfer and both are notified.
		DownloadTaskManager taskManager = DownloadTaskManager.getInstance();
		DownloadTask task = taskManager.hasInTaskList(context, strUrl, filePath);
		if (task == null) {
			task = new DownloadTask();
			task.context = context;
			task.strUrl = strUrl;
			task.filePath = filePath;
			task.listeners = new ArrayList<DownFileListener>();
			task.listeners.add(downLoadListener);

			taskManager.addTask(task);
		} else {
			if (task.listeners == null)
				task.listeners = new ArrayList<DownFileListener>();

			task.listeners.add(downLoadListener);
		}

		// The task is added before this block. The ending check in DownloadListThread.run takes
		// the same lock, so a task added while a thread is finishing is either picked up by a
		// restarted thread there or finds the state removed here and starts a new thread.
		synchronized (taskManager) {
			if (!taskManager.isDownloadTaskRunning(context)) {
				taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_RUNNING);
				new DownloadListThread(context, "asyncDownLoadInList").start();
			}
		}
	}

	/**
	 * Runs one download on its own new thread, outside the queue. Here the listener's callbacks
	 * are called directly on that worker thread and are not posted to the main thread.
	 */
	public static void asyncDownLoadFile(final String strUrl, final String filePath, final DownFileListener downLoadListener) {
		if (downLoadListener == null)
			throw new NullPointerException("the downLoadListener param can't be null");

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection httpClient = null;
				InputStream inputStream = null;
				OutputStream output = null;
				File targetFile = null;
				try {
					// Any file already at the path is removed first, so the stream is written into
					// a fresh file.
					if (new File(filePath).exists())
						new File(filePath).delete();

					URL u = null;
					try {
						u = new URL(strUrl);
						httpClient = (HttpURLConnection) u.openConnection();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}

					// Response codes from 0 through 400 inclusive are accepted.
					// HttpURLConnection.getResponseCode returns -1 when no valid code can be read,
					// so that case goes to onError.
					if (httpClient.getResponseCode() >= 0 && httpClient.getResponseCode() <= 400) {
						// getContentLength gives -1 when the server sends no length. Here the
						// value is only passed on to onProgress and is not compared with the bytes
						// written.
						final long totalSize = httpClient.getContentLength();
						inputStream = httpClient.getInputStream();
						targetFile = FileUtils.createFile(filePath);
						output = new FileOutputStream(targetFile);

						byte[] buffer = new byte[1024 * 4];
						int len;
						int current = 0;
						boolean loadContinue = true;
						// The loop ends at end of stream or after a chunk for which onProgress
						// returned true. That chunk has already been written, so a stopped
						// transfer still reaches onFinished if the file is non-empty.
						while ((len = inputStream.read(buffer)) > 0 && loadContinue) {
							output.write(buffer, 0, len);
							current += len;
							loadContinue = !downLoadListener.onProgress(strUrl, totalSize, current);
						}

						output.flush();

						if (targetFile.exists() && targetFile.length() > 0) {
							try {
								downLoadListener.onFinished(strUrl, targetFile.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							notifyOnError();
						}
					} else
						notifyOnError();
				} catch (Exception e) {
					e.printStackTrace();
					notifyOnError();
					if (targetFile != null)
						targetFile.delete();
				} finally {
					try {
						if (output != null)
							output.close();
						if (httpClient != null)
							httpClient.disconnect();
						if (inputStream != null)
							inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Listener exceptions are caught so that a failing callback does not escape the worker
			// thread.
			private void notifyOnError() {
				if (downLoadListener != null)
					try {
						downLoadListener.onError(strUrl, filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}).start();
	}
	
	/**
	 * Returns 1 when path+fileName already exists, 0 after a write that produced a file, and -1
	 * when no file results or anything throws. Path and name are concatenated as given for the
	 * existence check.
	 */
	public static int downFile(String urlStr,String path,String fileName)
	{
		InputStream inputStream = null;
		try
		{
			if(FileUtils.isSDFileExist(path+fileName))
			{
				return 1;
			}
			inputStream = getInputStreamFromURL(urlStr);
			File resultFile = FileUtils.writeFromInput(path,fileName,inputStream);
			if(resultFile == null)
			{
				return -1;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return  -1;
		}
		finally
		{
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The shown code only ever calls onFinish. A failure reaches the listener as onFinish with a
	 * null bitmap.
	 */
	public static interface DownBitmapListener {
		void onFinish(String url, Bitmap bitmap);

		void onError(String url, int onErrorCodeunknown);
	}

	/**
	 * The bitmap is fetched and decoded on a new thread, and onFinish runs on that same thread,
	 * not the main thread.
	 */
	public static void asyncDownBitmap(final String url, final DownBitmapListener downBitmapListener) {
		if (downBitmapListener == null)
			throw new NullPointerException("the downBitmapListener can't be null");

		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = downBitmap(url);
				downBitmapListener.onFinish(url, bitmap);
			}
		}).start();
	}

	/**
	 * External caching is enabled only when an SD card is present and more than 50 MB (52,428,800
	 * bytes) is free.
	 */
	public static boolean isUseCache(Context context) {
		return PhoneUtil.isHaveSDCard() && PhoneUtil.getAvailableExternalMemorySize(context) > 50 * 1024 * 1024;
	}
	
	/**
	 * A non-empty URL maps to its 32-character MD5 hex plus ".temp", so the same URL always gives
	 * the same name. An empty URL gets a time-plus-random name that later lookups will not find.
	 */
	public static String getCacheName(String url) {
		String filename = null;
		if (!TextUtils.isEmpty(url)) 
			filename = md5(url);		
		
		if (!TextUtils.isEmpty(filename)) 
			filename += ".temp";		
		else 
			filename = System.currentTimeMillis() + "_" + Math.abs(new Random().nextInt()) + ".temp";		
		
		return filename;
	}

	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes("UTF-8"));
			// Create Hex String
			byte[] messageDigest = digest.digest();
			StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
			for (byte aMessageDigest : messageDigest) {
				// Bytes below 0x10 get a leading zero so that each byte gives exactly two hex
				// digits. For example, 0x0A becomes "0a" rather than "a".
				if ((aMessageDigest & 0xFF) < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(0xFF & aMessageDigest));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * 优先判断缓存（针对长久统一地址），没有把下载内容缓存（针对非长久统一地址）
	 * 
	 * @param context
	 * @param url
	 * @param downFileListener
	 */
	public static void asyncDownWithExtraCache(Context context, String url, DownFileListener downFileListener) {
		// The listener is told of an empty URL and the method returns without downloading.
		if (TextUtils.isEmpty(url)) {
			if (downFileListener != null)
				downFileListener.onFinished(url, null);
			return;
		}
		String cacheFilePath = null;
		boolean isUseCache = isUseCache(context);
		if (isUseCache) {// 判断是否启用cache
			String cacheName = getCacheName(url);

			// A leading "sdcard" is stripped so the configured path can be appended to the real
			// external storage root, and a trailing slash is added. For example,
			// "sdcard/cache/img" becomes "/cache/img/" under that root.
			String cachePath = context.getResources().getString(R.string.image_cache_path);
			if (cachePath.startsWith("sdcard")) {
				cachePath = cachePath.substring("sdcard".length(), cachePath.length());
			}
			if (!cachePath.endsWith("/"))
				cachePath += "/";

			cacheFilePath = Environment.getExternalStorageDirectory().toString() + cachePath + cacheName;
			File cacheFile = new File(cacheFilePath);
			if (cacheFile.exists()) {
				/** 判定是否启用数据库记录的方法 */
				boolean isCacheValuable = false;
				// An existing file is reused only if the cache database has a record for this URL
				// whose stored size equals the file length, so a file that differs from what was
				// recorded is not served.
				CacheEntity cacheEntity = CacheManager.getCahce(context, url);
				if (cacheEntity != null && cacheEntity.cacheValueSize == cacheFile.length()) {
					isCacheValuable = true;
				}
				if (isCacheValuable) {
					// With inJustDecodeBounds set, only the header is read. A positive width and
					// height confirms the file decodes as an image without allocating its pixels.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(cacheFilePath, options);
					if (options.outHeight > 0 && options.outWidth > 0) {
						if (downFileListener != null)
							downFileListener.onFinished(url, cacheFile.toString());
						return;
					} else if (System.currentTimeMillis() - cacheFile.lastModified() > 30000) {
						Log.w("HttpDownLoader", "get cache file(" + cacheFilePath + ") failed,so clear the cache file,it's will download form server again");
						cacheFile.delete();
					}
				}
			}

		} else {
			// Without external caching, the target is built from the app cache directory path and
			// the same generated name, and the database check above is skipped.
			cacheFilePath = context.getCacheDir().getPath() + getCacheName(url);
		}

		if (TextUtils.isEmpty(cacheFilePath)) {// 缓存文件为空，表示不能将下载到的文本写入普通文件
			if (downFileListener != null)
				downFileListener.onError(url, cacheFilePath);
		} else {// 缓存文件路径有效（不管是普通文件还是缓存文件），启动下载任务
			final String finalFilePath = cacheFilePath;
			// The wrapper forwards each callback to the caller's listener. On finish, it records
			// the file in the cache database only when the file length equals the last reported
			// total. A response without a length reports -1, so that file is never recorded.
			HttpDownloader.asyncDownLoadInList(context, url, cacheFilePath, new DownFileListener(context) {
				private long totalSize;

				@Override
				public boolean onProgress(String url, long total, long current) {
					totalSize = total;
					return downFileListener != null ? downFileListener.onProgress(url, total, current) : false;
				}

				@Override
				public void onFinished(String url, String filePath) {
					if (downFileListener != null)
						downFileListener.onFinished(url, filePath);

					File cacheFile = new File(filePath);
					if (cacheFile.exists() && cacheFile.length() == totalSize) {
						CacheManager.cache(context, url, filePath, totalSize);
					}
				}

				@Override
				public void onError(String url, String filePath) {
					// The file at the cache path is removed on error, so a failed download leaves
					// nothing there for a later cache lookup.
					File cacheFile = new File(finalFilePath);
					if (cacheFile.exists()) {
						cacheFile.delete();
					}

					if (downFileListener != null)
						downFileListener.onError(url, filePath);
				}

			});
		}
	}

	/**
	 * The notify methods run the abstract callbacks on the main thread. They run directly when
	 * already on that thread; otherwise they are posted through a Handler on the context's main
	 * looper, created on first use.
	 */
	public static abstract class DownFileListener {
		private Handler uiHandler = null;
		/**
		 * Holds the latest onProgress result, which DownloadTask reads right after notifying. When
		 * the callback is posted, the value read comes from an earlier progress call, so a stop
		 * request takes effect on a later chunk.
		 */
		private boolean isBreakDownload = false;
		public Context context;

		public DownFileListener(Context context) {
			this.context = context;
		}

		private Handler getUiHandler() {
			if (uiHandler == null)
				uiHandler = new Handler(context.getMainLooper());

			return uiHandler;
		}

		public void runOnUIThread(Runnable runnable) {
			getUiHandler().post(runnable);
		}

		protected abstract void onFinished(String url, String filePath);

		protected abstract void onError(String url, String filePath);

		protected abstract boolean onProgress(String url, long total, long current);

		/**
		 * The current thread's id is compared with the main looper's thread id to choose between
		 * calling directly and posting.
		 */
		private boolean isRunningInUI() {
			return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
		}

		public void notifyOnProgress(final String url, final long total, final long current) {
			if (isRunningInUI())
				isBreakDownload = onProgress(url, total, current);
			else
				getUiHandler().post(new Runnable() {
					public void run() {
						isBreakDownload = onProgress(url, total, current);
					}
				});
		}

		public void notifyOnFinished(final String url, final String filePath) {
			if (isRunningInUI())
				onFinished(url, filePath);
			else
				getUiHandler().post(new Runnable() {
					public void run() {
						onFinished(url, filePath);
					}
				});
		}

		public void notifyOnError(final String url, final String filePath) {
			if (isRunningInUI())
				onError(url, filePath);
			else
				getUiHandler().post(new Runnable() {
					public void run() {
						onError(url, filePath);
					}
				});
		}
	}

	public static class DownloadListThread extends Thread {
		private Context context;
		private DownloadTaskManager taskManager;

		public DownloadListThread(Context context, String name) {
			this.context = context;
			this.taskManager = DownloadTaskManager.getInstance();
		}

		/**
		 * Errors are reported through onError with the target path, and the file is deleted
		 * afterwards.
		 */
		private void onError(DownloadTask currentTask) {
			currentTask.onError();

			File targetFile = new File(currentTask.filePath);
			if (targetFile.exists())
				targetFile.delete();

		}

		/**
		 * Drains this Context's list from the front. Each task is downloaded, its listeners are
		 * told the outcome, and the task is removed before the next head is fetched.
		 */
		public void run() {
			taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_RUNNING);

			DownloadTask currentTask = taskManager.getNextTask(context);
			while (currentTask != null) {
				HttpURLConnection httpClient = null;
				InputStream inputStream = null;
				OutputStream output = null;
				URL u = null;
				File targetFile = null;

				try {
					u = new URL(currentTask.strUrl);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				try {					
					httpClient = (HttpURLConnection) u.openConnection();
					// A code outside 0 to 400 fails the task without reading the body. The task is
					// removed here because continue skips the removal at the end of the loop.
					if (httpClient.getResponseCode() < 0 || httpClient.getResponseCode() > 400) {
						onError(currentTask);
						taskManager.removeTask(currentTask);
						currentTask = taskManager.getNextTask(context);
						continue;
					}

					long totalSize = httpClient.getContentLength();
					targetFile = new File(currentTask.filePath);
					// An existing file is deleted, and a new one is created only when none
					// existed. The FileOutputStream below creates the file at that path in either
					// case.
					if (targetFile.exists()) {
						FileUtils.deleteFile(currentTask.filePath);
					} else
						targetFile = FileUtils.createFile(currentTask.filePath);
					
					inputStream = httpClient.getInputStream();
					output = new FileOutputStream(targetFile);
					byte[] buffer = new byte[1024 * 4];
					int len;
					int current = 0;
					boolean loadContinue = true;
					while ((len = inputStream.read(buffer)) > 0 && loadContinue) {
						output.write(buffer, 0, len);
						current += len;
						// The transfer stops once any listener of the task has asked to break.
						loadContinue = !currentTask.onProgress(totalSize, current);
					}

					output.flush();
					output.close();

					// Success needs the byte count to equal the content length when one is sent;
					// a response without a length (-1) succeeds when the file is non-empty.
					if ((totalSize < 0 || current == totalSize) && targetFile.exists() && targetFile.length() > 0) {
						currentTask.onFinished(targetFile);
					} else
						onError(currentTask);

				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					onError(currentTask);
				} catch (Exception e) {
					e.printStackTrace();
					onError(currentTask);
					if (targetFile != null && targetFile.exists()) {
						targetFile.delete();
					}
				} catch (Error e) {
					System.gc();
					e.printStackTrace();
					onError(currentTask);
					if (targetFile != null && targetFile.exists()) {
						targetFile.delete();
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpClient != null) {
						httpClient.disconnect();
					}
				}
				// Every task, successful or failed, is removed here before the next head is taken,
				// so the thread does not retry a task.
				taskManager.removeTask(currentTask);

				currentTask = taskManager.getNextTask(context);
			}

			synchronized (taskManager) {
				if (taskManager.getNextTask(context) != null)
					new DownloadListThread(context, "asyncDownLoadInList").start();
				else
					taskManager.setDownloadTaskState(context, DownloadTaskManager.STATE_FINISHED);
			}
		}
	}

	/**
	 * One queued download shared by every caller that asked for the same Context, URL and path.
	 * Its methods fan each event out to all of its listeners.
	 */
	public static class DownloadTask {
		public String strUrl;
		public String filePath;
		public List<DownFileListener> listeners;
		public Context context;

		public boolean onProgress(long total, long current) {
			boolean result = false;

			if (listeners != null && listeners.size() > 0) {
				for (DownFileListener listener : listeners) {
					listener.notifyOnProgress(strUrl, total, current);
					// Every listener is still notified after one asks to stop. The result is true
					// if any listener's stored flag is set.
					result = result || listener.isBreakDownload;
				}
			}

			return result;
		}

		public void onFinished(File targetFile) {
			if (listeners != null && listeners.size() > 0) {
				for (DownFileListener listener : listeners) {
					listener.notifyOnFinished(strUrl, targetFile.toString());
				}
			}
		}

		public void onError() {
			if (listeners != null && listeners.size() > 0) {
				for (DownFileListener listener : listeners) {
					listener.notifyOnError(strUrl, filePath);
				}
			}
		}
	}

	/**
	 * Process-wide singleton holding an ordered task list and a run state per Context. FINISHED is
	 * stored by removing the Context's state entry rather than putting the value.
	 */
	public static class DownloadTaskManager {
		public static final int STATE_PREPARE = 1;
		public static final int STATE_RUNNING = 2;
		public static final int STATE_FINISHED = 3;

		private static DownloadTaskManager mDownloadTask;

		private final Map<Context, List<DownloadTask>> mTaskList = new HashMap<Context, List<DownloadTask>>();
		private Map<Context, Integer> mTaskState = new HashMap<Context, Integer>();

		public static final DownloadTaskManager getInstance() {
			if (mDownloadTask == null) {
				mDownloadTask = new DownloadTaskManager();
			}
			return mDownloadTask;
		}

		public boolean isDownloadTaskRunning(Context context) {
			Integer state = mTaskState.get(context);
			// A missing entry counts as not running, which is how FINISHED is represented.
			return state != null && state != DownloadTaskManager.STATE_FINISHED;
		}

		/**
		 * Returns the first task in this Context's list with an equal URL and path, or null.
		 */
		public DownloadTask hasInTaskList(Context context, String strUrl, String filePath) {
			synchronized (mTaskList) {
				List<DownloadTask> taskList = mTaskList.get(context);

				try {
					if (taskList != null) {
						for (int i = 0; i < taskList.size(); i++) {
							DownloadTask task = taskList.get(i);
							if (task.strUrl.equals(strUrl) && task.filePath.equals(filePath)) {
								return task;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		public void setDownloadTaskState(Context context, int state) {
			synchronized (this) {
				if (state == STATE_FINISHED)
					mTaskState.remove(context);
				else
					mTaskState.put(context, state);
			}
		}

		/**
		 * Returns the head without removing it. removeTask runs only after the download, so
		 * hasInTaskList still finds a running task and new listeners can join it.
		 */
		public DownloadTask getNextTask(Context context) {
			DownloadTask currentTask = null;
			if (context != null) {
				tidyTaskList();

				synchronized (mTaskList) {
					List<DownloadTask> downloadTasks = mTaskList.get(context);
					if (downloadTasks != null && downloadTasks.size() > 0)
						currentTask = downloadTasks.get(0);
				}
			}

			return currentTask;
		}

		/**
		 * Drops whole task lists whose key is null or a finishing Activity. Keys are collected
		 * first and removed after the loop, so the map is not modified while it is being iterated.
		 */
		private void tidyTaskList() {
			List<Context> errorCtx = null;
			synchronized (mTaskList) {
				for (Context ctx : mTaskList.keySet()) {
					if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
						if (errorCtx == null)
							errorCtx = new ArrayList<Context>();

						errorCtx.add(ctx);
					}
				}

				if (errorCtx != null && errorCtx.size() > 0) {
					for (Context ctx : errorCtx) {
						mTaskList.remove(ctx);
					}
				}
			}
		}

		/**
		 * A task without a Context is logged and not queued, so its listeners are never called.
		 */
		public void addTask(DownloadTask downloadTask) {
			if (downloadTask.context == null) {
				Log.i("imusic", "asyncDownLoadInList addTask failure context is null");
			} else {
				synchronized (mTaskList) {
					List<DownloadTask> taskList = mTaskList.get(downloadTask.context);
					if (taskList == null) {
						List<DownloadTask> list = new ArrayList<DownloadTask>();
						list.add(downloadTask);

						mTaskList.put(downloadTask.context, list);
					} else {
						taskList.add(downloadTask);
					}
				}
			}
		}

		public void removeTask(DownloadTask downloadTask) {
			if (downloadTask != null && downloadTask.context != null && mTaskList.get(downloadTask.context) != null) {
				synchronized (mTaskList) {
					mTaskList.get(downloadTask.context).remove(downloadTask);
				}
			}
		}
	}

	/**
	 * Returns null on any failure, such as a malformed URL or a connection error. On success the
	 * caller owns the returned stream.
	 */
	public static InputStream getInputStreamFromURL(String strURL) {
		HttpURLConnection httpClient = null;
		InputStream inputStream = null;
		try
		{
			URL u = new URL(strURL);
			httpClient = (HttpURLConnection) u.openConnection();
			inputStream = httpClient.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			// The connection is disconnected only when no stream was obtained; otherwise it stays
			// open for the caller to read.
			if ( httpClient != null && inputStream == null)
				httpClient.disconnect();
		}
		return inputStream;
	}

	/**
	 * Null or blank URLs return null without connecting. BitmapFactory.decodeStream also returns
	 * null when the data is not a decodable image.
	 */
	public static Bitmap downBitmap(final String imgUrl) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		if (imgUrl != null && imgUrl.trim().length() != 0)
			try {				
				inputStream = getInputStreamFromURL(imgUrl);
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return bitmap;
	}
}
