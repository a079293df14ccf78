/*
 * Queues, schedules and runs music downloads, keeping each item as a DownloadInfo row in the
 * database and a copy of the rows in memory. Player-screen and batch requests resolve a source URL
 * and a save path, then insert a row in state 0. A content observer on that table reloads the list
 * after a 700 ms pause and, when nothing visible is running, starts the newest waiting visible row
 * through DownloadFileUtil; when no visible row runs or starts, it starts the oldest hidden
 * offline cache row. Progress and result messages update the row, the shared notification and the
 * registered listeners, and a finished .dat file is renamed and added to the local music library.
 * start(Context) must run first, because the observer, the network listener and several methods
 * use the context it stores.
 */
package com.telmerex.imusic.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdGetBitRateList;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.util.GSONUtil;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.MusicTrackResponse;
import com.fenberen.musicplayer.model.TrackModel;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.ui.my.SysSettingsSongSaveDirActivity;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

	/**
	 * Message code that asks mHandler to reload the list and run a scheduling pass; downObserver
	 * posts it, and the handler acts on no other code.
	 */
	public static final int UPDATE_DOWNLIST = 0;

	/**
	 * Token returned by DownloadFileUtil.download for the running visible transfer; progress
	 * messages with another flag are dropped, and setDownloadState and both delete methods pass it
	 * to cancelDownload.
	 */
	private String musicDownFlag = "";

	/**
	 * Token for the running offline cache transfer, compared the same way inside startDownCache's
	 * handler.
	 */
	private String cacheFlag = "";

	private static DownloadManager mInstance = null;

	// 监听下载个数变化
	private static List<WeakReference<DownLoadCountChangeListener>> downLoadCountChangeListeners;

	// 监听下载状态变化
	private static List<WeakReference<DownloadStateChangeListener>> downLoadStateChangeListeners = new ArrayList<WeakReference<DownloadStateChangeListener>>();

	/**
	 * Private, so every caller shares the one instance and its listener lists.
	 */
	private DownloadManager() {

	}

	/**
	 * Creates the instance on the first call. mHandler is built with the no-argument Handler
	 * constructor, so that first call must come from a thread with a Looper, and scheduling passes
	 * then run on that thread.
	 */
	public static DownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadManager();
		}
		return mInstance;
	}

	/**
	 * 添加监听
	 * 
	 * @param listener
	 */
	public void addDownLoadCountChangeListener(
			DownLoadCountChangeListener listener) {
		// The count list is created on first registration; notifyDownloadCountChanged and removal
		// treat a null list as having no listeners.
		if (downLoadCountChangeListeners == null) {
			downLoadCountChangeListeners = new ArrayList<WeakReference<DownLoadCountChangeListener>>();
		}
		boolean hasExist = false;
		synchronized (downLoadCountChangeListeners) {
			// Duplicates are judged by equals on live referents; references whose listener has
			// been collected are skipped here and stay in the list.
			for (WeakReference<DownLoadCountChangeListener> weak : downLoadCountChangeListeners) {
				if (weak.get() != null && weak.get().equals(listener)) {
					hasExist = true;
					break;
				}
			}
		}
		if (!hasExist) {
			// Held weakly, so a listener that is never removed does not keep its owner alive; it
			// just stops being called once collected.
			WeakReference<DownLoadCountChangeListener> downLoadInfoChangeListener = new WeakReference<DownLoadCountChangeListener>(
					listener);
			downLoadCountChangeListeners.add(downLoadInfoChangeListener);
		}

	}

	/**
	 * 添加下载状态改变的监听
	 * 
	 * @param listener
	 */
	public void addDownLoadStateChangeListener(
			DownloadStateChangeListener listener) {
		// Same duplicate check as for count listeners; this list is created when the class loads,
		// so it needs no null check.
		boolean hasExist = false;
		synchronized (downLoadStateChangeListeners) {
			for (WeakReference<DownloadStateChangeListener> weak : downLoadStateChangeListeners) {
				if (weak.get() != null && weak.get().equals(listener)) {
					hasExist = true;
					break;
				}

			}
		}

		if (!hasExist) {
			WeakReference<DownloadStateChangeListener> downLoadInfoChangeListener = new WeakReference<DownloadStateChangeListener>(
					listener);
			downLoadStateChangeListeners.add(downLoadInfoChangeListener);
		}

	}

	/**
	 * 客户端主动移除监听
	 * 
	 * @param listener
	 */
	public void removeDownLoadCountChangeListener(
			DownLoadCountChangeListener listener) {
		if (downLoadCountChangeListeners != null) {
			if (listener != null) {
				synchronized (downLoadCountChangeListeners) {
					// Removes only the first live reference equal to the listener; the break right
					// after remove keeps the for-each iterator from stepping over a changed list,
					// which would throw ConcurrentModificationException.
					for (WeakReference<DownLoadCountChangeListener> weak : downLoadCountChangeListeners) {
						if (weak.get() != null && weak.get().equals(listener)) {
							downLoadCountChangeListeners.remove(weak);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 移除下载状态的监听
	 * 
	 * @param listener
	 */
	public void removeDownLoadStateChangeListener(
			DownloadStateChangeListener listener) {
		// Null listeners are ignored; as above, the loop ends right after the removal.
		if (listener != null) {
			synchronized (downLoadStateChangeListeners) {
				for (WeakReference<DownloadStateChangeListener> weak : downLoadStateChangeListeners) {
					if (weak.get() != null && weak.get().equals(listener)) {
						downLoadStateChangeListeners.remove(weak);
						break;
					}
				}
			}
		}
	}

	/**
	 * 下载个数变化
	 */
	private void notifyDownloadCountChanged() {
		// Called after rows are inserted, finished or deleted. Each live listener is called on the
		// caller's thread with no argument, so listeners must read the count themselves.
		if (downLoadCountChangeListeners != null
				&& downLoadCountChangeListeners.size() > 0) {
			for (WeakReference<DownLoadCountChangeListener> weakListener : downLoadCountChangeListeners) {
				if (weakListener.get() != null) {
					weakListener.get().downloadCountChanged();
				}
			}
		}
	}

	/**
	 * 下载状态变化
	 * 
	 * @param stateList
	 */
	private void notifyDownloadStateChanged(List<DownloadInfo> stateList) {
		// Every live listener gets the same list object, which startDownload fills with the
		// unfinished rows (state not 3).
		if (downLoadStateChangeListeners != null
				&& downLoadStateChangeListeners.size() > 0) {
			for (WeakReference<DownloadStateChangeListener> weakListener : downLoadStateChangeListeners) {
				if (weakListener.get() != null) {
					weakListener.get().downloadStateChange(stateList);
				}
			}
		}
	}

	/**
	 * Set by start. The scheduling handler, the cache methods, setDownloadState and the network
	 * listener all read it, so they only work after start.
	 */
	Context mContext;

	/**
	 * Debounces table changes: each change removes any pending UPDATE_DOWNLIST and posts it again
	 * 700 ms later. A burst of inserts or updates inside 700 ms therefore leads to one reload and
	 * one scheduling pass.
	 */
	private final ContentObserver downObserver = new ContentObserver(null) {
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(UPDATE_DOWNLIST);
			mHandler.sendEmptyMessageDelayed(UPDATE_DOWNLIST, 700);
		};
	};

	// 下载状态: 0 等待, 1 下载中, 2 停止, 3 完成, 4 失败
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_DOWNLIST) {
				// Reading from the database, instead of reusing downloadList, picks up rows that
				// other methods inserted since the last pass.
				downloadList = getDownloadList(mContext, true, false);
				boolean download = false;
				boolean cache = true;
				for (DownloadInfo downInfo : downloadList) {
					if (downInfo.state == 1) {
						download = true;
						cache = false;
						break;
					}
				}
				// The list is ordered by id descending, so the most recently queued waiting row is
				// started first.
				if (!download) {
					for (DownloadInfo downInfo : downloadList) {
						if ((downInfo.state == 0)) {
							downInfo.state = 1;
							// The row is saved as running before startDownload runs, so a later
							// pass sees state 1 and does not start a second visible item.
							new DefaultDAO(mContext).updateByPrimaryKey(downInfo);
							curDownInfo = downInfo;
							download = true;
							cache = false;
							startDownload(mContext, true);
							break;
						}
					}
				}
				if (cache) {
					boolean down = false;
					// Uses the in-memory cache list to see whether a cache item is running. When
					// none is, the list is reloaded from the database so items added later are seen.
					List<DownloadInfo> cacheList = getCacheList(false);
					for (DownloadInfo info : cacheList) {
						if (info.state == 1) {
							down = true;
							break;
						}
					}
					if (!down) {
						getCacheList(true);
						startDownCache();
					}
				}
			}
		};
	};

	/**
	 * In-memory copy of the visible rows. Many methods read it directly, and it stays null until
	 * getDownloadList or a scheduling pass has loaded it.
	 */
	List<DownloadInfo> downloadList;

	/**
	 * 开始监听下载个数变化
	 * 
	 * @param context
	 */
	public void start(Context context) {
		// A null context is ignored and leaves the manager inactive. With notifyForDescendants
		// true, changes under the DownloadInfo table URI reach downObserver; the network listener
		// moves rows between running, waiting and stopped as connectivity changes.
		if (context != null) {
			mContext = context;
			mContext.getContentResolver().registerContentObserver(
					DefaultDAO.getContentPresolverUri(mContext, DownloadInfo.class), true,
					downObserver);
			// 添加网络监听事件 并修改下载状态
			NetworkUtil.registNetworkConnectivityChangeListener(mContext,
					networkConnectivityChangeListener);
		}
	}

	/**
	 * 停止下载
	 * 
	 * @param context
	 */
	public void stop(Context context) {
		context.getContentResolver().unregisterContentObserver(downObserver);
		NetworkUtil.unRegisterNetworkConnectivityChangeListener(context,
				networkConnectivityChangeListener);
		DownloadNotification.hideNotification();
		// Undoes start, then writes only the state column: every row with state not 3, visible 1
		// and needSubscribe not 1 becomes stopped (2). Offline cache rows and subscription rows
		// keep their state, and saved sizes stay for startDownload to pass back to
		// DownloadFileUtil.
		DefaultDAO dao = new DefaultDAO(context);
		DownloadInfo info = new DownloadInfo();
		// 修改状态为停止
		info.state = 2;
		dao.update(
				info,
				new String[] { "state" },
				"state<>? and visible = ? and needSubscribe<>?",
				new String[] { "3" ,"1","1"});

	}

	public void download(final Context context, DownloadInfo downInfo) {

		// Queues nothing: when the network check passes it only shows a long toast.
		if (NetUnits.checkNetworkState(context, 0)) {
			Toast.makeText(context, "该方法废弃", Toast.LENGTH_LONG).show();
		}

	}

	public void download(final Activity context, final DownloadInfo downInfo ,PlayModel playModel) {
		// Returns when NetUnits' check fails; otherwise it delegates with showToast true.
		if (!NetUnits.checkNetworkState(context, 0)) {
			return;
		}
		download(playModel, context, downInfo, true);
	}


	/***
	 * 下载播放页面的歌曲
	 *
	 * @param playModel
	 * @param context
     * @param downInfo
     * @param showToast 为真时显示提示
     */
	public void download(PlayModel playModel , final Activity context, final DownloadInfo downInfo, final boolean showToast) {
		// Requires at least 20 MB free on external storage (20 * 1024 * 1024 = 20,971,520 bytes)
		// before any query is made.
		long sdFree = PhoneUtil.getAvailableExternalMemorySize(context);
		if(sdFree < 20 * 1024 * 1024){
			if(showToast){
				AppUtils.showToastWarn(context, "存储卡内存不足");
			}
			return;
		}
		if (NetworkUtil.isNetworkConnectivity(context)) {
			// Receives the resolved item from checkDownItemForXC, queryDownUrl or
			// dealDownSuccessResult. An item with a URL is inserted in state 0 and visible, and
			// that insert lets the scheduling handler pick it up. The "added" toast and the count
			// notification run for every message, even one without a usable item.
			final Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					// 弹出提示
					if(showToast){
						AppUtils.showToast(context, "歌曲已添加到下载列表");
					}
					if (msg.obj != null) {
						DownloadInfo info = (DownloadInfo) msg.obj;
						if ((info != null) && (info.downloadUrl != null)) {
							info.state = 0;
							info.visible = 1;
							new DefaultDAO(context).insert(info);
						}
					}
					notifyDownloadCountChanged();
					super.handleMessage(msg);
				}
			};

			// resType 5 and visible 1 are set before the checks, so any inserted row lands in the
			// visible download list.
			downInfo.resType = 5;
			downInfo.visible = 1;
			checkDownItemForXC(playModel, context, downInfo, handler, showToast);
		} else {
			if(showToast){
				AppUtils.showToastWarn(context, "网络连接错误，请检查网络设置");
			}
		}
	}

	/**
	 * Offline cache items are stored with visible 0. This hides them from getDownloadList and
	 * makes them eligible for getCacheList and startDownCache.
	 */
	public void downloadOffLineCache(final Context context, final List<DownloadInfo> infoList) {
		download(context, infoList, true);

	}

	/**
	 * Batch download of visible items; each one is resolved and inserted later, when its reply
	 * arrives.
	 */
	public void downloadAll(final Context context, final List<DownloadInfo> infoList) {
		download(context, infoList, false);
	}

	/**
	 * Resolves one batch item: queries song info, picks the best available rate, sets a .dat save
	 * path and inserts the row for the scheduler. Nothing is inserted when the reply is not 200,
	 * parsing fails, the visible list cannot be loaded, no URL was found, or the item is already
	 * listed.
	 */
	public void querySongInfo(final DefaultDAO dao, final List<DownloadInfo> cacheList, final Context context, final DownloadInfo info, final boolean isOffLine){
		Map<String, String> params = new HashMap<String, String>();
		try {
			// A missing artist is replaced by a fixed placeholder before encoding; if encoding
			// throws, the map stays partly filled and the request is still sent.
			String singerName = info.artist;
			if (singerName == null) {
				singerName = "未知";
			}
			String mContent = URLEncoder.encode(
					new String(singerName.toString().getBytes("UTF-8")),
					"UTF-8");
			params.put("contentId", info.contentId + "");
			params.put("mdmcMusicId", info.resID + "");
			params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
			params.put("type", "lrc");
			params.put("portal", Constants.PORTAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImusicApplication.getInstance().getController()
				.QuerySongInfo(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what,
							int httpCode, String response) {
						if (httpCode == 200) {
							// 访问链接成功，处理返回数据
							List<TrackModel> modelList = new ArrayList<TrackModel>();
							PlayModel mPlayModel = new PlayModel();
							int flag = JsonParser.parse(
									response, mPlayModel,
									modelList);
							if (flag == 0) {
								for (TrackModel m : modelList) {
									// Picks the URL by rate type in the order 3 (bit 192), then 2
									// (bit 128), then 1 (bit 48); a fallback runs only while no
									// URL has been picked.
									if (m.getRateType() == 3) {
										info.downloadUrl = m.sourceUrl;
										info.bit = 192;
										break;
									}
								}
								if (info.downloadUrl == null
										|| info.downloadUrl.equals("")) {
									for (TrackModel m : modelList) {
										if (m.getRateType() == 2) {
											info.downloadUrl = m.sourceUrl;
											info.bit = 128;
											break;
										}
									}
								}
								if (info.downloadUrl == null
										|| info.downloadUrl.equals("")) {
									for (TrackModel m : modelList) {
										if (m.getRateType() == 1) {
											info.downloadUrl = m.sourceUrl;
											info.bit = 48;
											break;
										}
									}
								}
								// The .dat suffix marks an unfinished file; downloadMusicFinished
								// renames it to .mp3 for visible items or .imusic for cache items.
								info.savePath = getMusicDownloadPath(context, info) + ".dat";
								// Free-flow users get a URL rewritten by PlayUtil; bit keeps the
								// value picked above.
								if (ZXUserUtil.isFreeFlowUser()) {
									info.downloadUrl = PlayUtil
											.getFreeFlowDownUrl(info.downloadUrl);
								}

								// This response object carries the URL, bit, names and later the
								// lyric and picture data to LyricSaveThread and PicDownloadThread;
								// for visible items it is also stored as resJson.
								CmdGetRing cmdGetRing = new CmdGetRing();
								cmdGetRing.response.fullDownloadUrl = info.downloadUrl;
								cmdGetRing.response.fullDownloadBit = info.bit;
								cmdGetRing.response.singger = info.artist;
								cmdGetRing.response.songer = info.musicName;
								cmdGetRing.response.resId = info.resID;
								//存入资源json
								if (!isOffLine) {
									// Only visible items get resJson and the existing-file check;
									// when the finished .mp3 already exists, the item is dropped
									// with a toast.
									info.resJson = new Gson()
											.toJson(cmdGetRing.response);
									String savedPath = getMusicDownloadPath(context, info)
											+ ".mp3";
									if (FileUtil.fileExists(savedPath)) {
										AppUtils.showToast(context, "歌曲已存在"+info.musicName+"，请到本地音乐中查看吧");
										return;
									}
								}
								// 1.第一次流量提示，流量订购的消息提示
								boolean hasShowtoast1 = SharedPreferencesUtil.getBooleanConfig(ImusicApplication.getInstance(), "freeflowtips", "showtpis2", false);
								if (!hasShowtoast1) {
									if (ZXUserUtil.isLogin() && ZXUserUtil.getLastUser().getSpid().equals("001")) {
									    if(ZXUserUtil.getLastUser().isFreeLowUser()){
									    	AppUtils.showToast(ImusicApplication.getInstance(), "您正在使用免流量服务。");
							        	}else{
							        		AppUtils.showToast(ImusicApplication.getInstance(), "流量扣费，请使用免流量包。");
							        	}
										SharedPreferencesUtil.setConfig(ImusicApplication.getInstance(), "freeflowtips", "showtpis2", true);
									}
								}
								// getDownloadList loads the visible list if needed, and the
								// contains check (DownloadInfo.equals) stops one item from being
								// inserted twice. Offline items are compared only against visible
								// rows.
								if (getDownloadList(context) != null) {
									if ((info.downloadUrl != null) && !downloadList.contains(info)) {
										// 获取歌词
										if (mPlayModel.lrc != null) {
											cmdGetRing.response.lyric = (String) mPlayModel.lrc;
											LyricSaveThread lyricSaveThread = new LyricSaveThread(
													context, info, cmdGetRing);
											lyricSaveThread.start();
										}

										// 获取Pic
										if (mPlayModel.picInfos != null && mPlayModel.picInfos.size() > 0) {
											List<PicInfo> pics = new ArrayList<PicInfo>();
											PicInfo mPicInfo = new PicInfo();
											mPicInfo.picUrl = mPlayModel.picInfos.get(0);
											pics.add(mPicInfo);
											cmdGetRing.response.pics = pics;
											PicDownloadThread picDownloadThread = new PicDownloadThread(
													context, info, cmdGetRing);
											picDownloadThread.start();
										}


										// Inserting the row is what hands it to the scheduler
										// through downObserver.
										dao.insert(info);
										cacheList.add(info);
										notifyDownloadCountChanged();
									}
								}
							} else {
								// Parse errors and non-200 replies are only logged; the item is
								// not queued.
								Log.e("批量下载出错", info.musicName);
							}
						} else {
							Log.e("批量下载出错", info.musicName);
						}

					}

					// The toast uses mContext, so it depends on start having run.
					@Override
					public void onException(int what, Exception exception) {
						// 访问链接出错
						AppUtils.showToast(mContext,
								"网络连接出错，请您检查网络！");
					}
				});
	}

	/**
	 * The lock covers only issuing the requests; each reply comes later through querySongInfo's
	 * listener, so rows are inserted in reply order, not list order. Items without a positive
	 * resID and resType are skipped without notice.
	 */
	private synchronized void download(final Context context, final List<DownloadInfo> infoList, final boolean isOffLine) {

		final DefaultDAO dao = new DefaultDAO(context);
		// 获取下载链接信息
		if (infoList != null && infoList.size() > 0) {
			List<DownloadInfo> cacheList = new ArrayList<DownloadInfo>();
			for (DownloadInfo info : infoList) {
				if (isOffLine) {
					info.visible = 0;
				} else {
					info.visible = 1;
				}
				if ((info.resID > 0) && (info.resType > 0)) {
					querySongInfo(dao, cacheList, context, info, isOffLine);
				}

			}


		}
	}

	/**
	 * 缓存下载
	 */

	private List<DownloadInfo> offLineCacheList;

	/**
	 * Starts the oldest unfinished cache item only when getNetworkCheck returns false; when it
	 * returns true, no cache item starts here. One item starts per call, and later scheduling
	 * passes start the next one once none is running.
	 */
	private void startDownCache() {
		DownloadInfo cacheInfo;

		// 检测是否开启下载
		if (!SettingManager.getInstance().getNetworkCheck(mContext)) {

			if ((offLineCacheList == null) || (offLineCacheList.size() <= 0)) {
				return;
			}
			// Index 0 is the lowest id, because getCacheList orders by id ascending.
			cacheInfo = offLineCacheList.get(0);

			// Message codes as handled below: 0 progress, 1 finished, 2 failed, 3 stopped.
			cacheFlag = DownloadFileUtil.download(mContext,
					cacheInfo.downloadUrl, cacheInfo.savePath,
					cacheInfo.downloadSize, cacheInfo.fileSize,
					new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							DefaultDAO dao = new DefaultDAO(mContext);
							switch (msg.what) {
							case 0:
								Bundle downloadBundle = msg.getData();
								String flag = downloadBundle == null ? ""
										: downloadBundle
												.getString("flag");
								String savepath = downloadBundle == null ? ""
										: downloadBundle
												.getString("savepath");
								String downloadPath = downloadBundle == null ? ""
										: downloadBundle
												.getString("url");
								// Progress counts only when the flag, save path and URL all match
								// the running cache item, so late messages from an earlier
								// transfer are ignored. Sizes only grow, taking the larger of the
								// old and new values.
								if (flag.equals(cacheFlag)
										&& savepath
												.equals(cacheInfo.savePath)
										&& downloadPath
												.equals(cacheInfo.downloadUrl)) {

									cacheInfo.downloadSize = msg.arg1 >= cacheInfo.downloadSize ? msg.arg1
											: cacheInfo.downloadSize;
									cacheInfo.fileSize = (msg.arg2 > cacheInfo.fileSize) ? msg.arg2
											: cacheInfo.fileSize;
									cacheInfo.state = 1;

								} else {
									return;
								}
								break;
							case 1:
								// Finishing renames the .dat file to .imusic through
								// downloadMusicFinished, because cache items have visible 0.
								cacheInfo.state = 3;
								downloadMusicFinished(mContext, cacheInfo);
								break;
							case 2:
								if (cacheInfo != null) {
									cacheInfo.state = 4;
									dao.updateByPrimaryKey(cacheInfo);
								}
								break;
							case 3:
								if (cacheInfo != null) {
									cacheInfo.state = 2;
									dao.updateByPrimaryKey(cacheInfo);
								}
								break;
							}
							// Syncs the in-memory cache list: failed or stopped items are deleted
							// from the database and the list, finished ones only leave the list,
							// and running ones take the new sizes.
							Iterator<DownloadInfo> iterator = offLineCacheList.iterator();
							while (iterator.hasNext()) {
								DownloadInfo type = iterator.next();

								if (type.equals(cacheInfo)) {
									switch (cacheInfo.state) {
									case 4:
									case 2:
										new DefaultDAO(mContext).deleteByPrimaryKey(cacheInfo);
										iterator.remove();
										break;
									case 1:
										type.percent = cacheInfo.percent;
										type.state = cacheInfo.state;
										type.downloadSize = cacheInfo.downloadSize;
										type.fileSize = cacheInfo.fileSize;
										break;
									case 3:
										iterator.remove();
										break;

									}
									System.out.println("===>>>in set cacheState:"+cacheInfo.state);
								}
							}

						}
					});
		}
	}

	/**
	 * Returns unfinished hidden (visible 0) rows, oldest first. With reedDB false the cached list
	 * is reused and only loaded while it is still null.
	 */
	private List<DownloadInfo> getCacheList(boolean reedDB) {
		DefaultDAO dao = new DefaultDAO(mContext);
		if (reedDB) {
			offLineCacheList = dao.queryToModel(DownloadInfo.class, true,
					"state <> ? and visible =?",
					new String[] { "3" , "0" }, "id asc");
		} else if (offLineCacheList == null) {
			offLineCacheList = dao.queryToModel(DownloadInfo.class, true,
					"state <> ? and visible =?",
					new String[] { "3" , "0" }, "id asc");
		}

		return offLineCacheList;

	}

	/**
	 * 开始执行下载
	 */
	private DownloadInfo curDownInfo;

	/**
	 * Starts the transfer for curDownInfo, which the caller must set beforehand. With the
	 * Wi-Fi-only setting on and no Wi-Fi, the item is marked stopped (2) in memory and in the
	 * database, and the listeners get the unfinished list.
	 */
	private void startDownload(final Context context, final boolean showToast) {

		// 检测是否开启下载
		if (SettingManager.getInstance().getNetworkCheck(mContext)
				&& !NetworkUtil.isWifiConnectivity(context)) {
			curDownInfo.state = 2;
			new DefaultDAO(context).updateByPrimaryKey(curDownInfo);
			List<DownloadInfo> stateList = new ArrayList<DownloadInfo>();
			// stateList gets every unfinished row after curDownInfo's values are copied into its
			// entry; listeners receive it in this form.
			for (DownloadInfo type : downloadList) {
				if (type.equals(curDownInfo)) {
					type.percent = curDownInfo.percent;
					type.state = curDownInfo.state;
					type.downloadSize = curDownInfo.downloadSize;
					type.fileSize = curDownInfo.fileSize;
				}
				if(type.state!=3){
					stateList.add(type);
				}
			}
			notifyDownloadStateChanged(stateList);
			AppUtils.showToast(context, "当前处于仅限Wi-Fi联网模式,无法完成下载");
			return;
		}
		// Shared by all start paths below; besides DownloadFileUtil's messages, it also gets
		// synthetic failure messages (what 2) when the subscription check fails.
		final Handler downLoadHanlder = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				DefaultDAO dao = new DefaultDAO(context);
				switch (msg.what) {
				case 0:
					Bundle downloadBundle = msg.getData();

					String flag = downloadBundle == null ? ""
							: downloadBundle.getString("flag");
					String savepath = downloadBundle == null ? ""
							: downloadBundle.getString("savepath");
					String downloadPath = downloadBundle == null ? ""
							: downloadBundle.getString("url");

					// As in the cache handler, progress counts only for the transfer that matches
					// musicDownFlag, savePath and URL.
					if ((curDownInfo != null)
							&& flag.equals(musicDownFlag)
							&& savepath.equals(curDownInfo.savePath)
							&& downloadPath.equals(curDownInfo.downloadUrl)) {
						int oldPercent = curDownInfo.percent;
						curDownInfo.downloadSize = msg.arg1 >= curDownInfo.downloadSize ? msg.arg1
								: curDownInfo.downloadSize;
						curDownInfo.fileSize = (msg.arg2 > curDownInfo.fileSize) ? msg.arg2
								: curDownInfo.fileSize;
						// Percent is integer division on the larger sizes; for example, 3,145,728
						// of 4,194,304 bytes gives 314,572,800 / 4,194,304 = 75. An unknown size
						// (fileSize 0 or less) gives 0 instead of a division by zero.
						curDownInfo.percent = (int) (curDownInfo.fileSize <= 0 ? 0
								: (curDownInfo.downloadSize * 100) / (curDownInfo.fileSize));

						curDownInfo.state = 1;
						// Sizes appear in megabytes with two decimals, so 3,145,728 bytes shows as
						// 3.00M. The notification is only redrawn while curDownInfo.id owns it.
						DownloadNotification
								.updateNotification(
										oldPercent,
										String.format(
												"%.2fM / %.2fM，",
												curDownInfo.downloadSize * 1.0f / 1024 / 1024,
												curDownInfo.fileSize * 1.0f / 1024 / 1024)
												+ "   "
												+ oldPercent + "%",
										curDownInfo.id);
					} else {
						return;
					}
					break;
				case 1:
					// Completion keeps the larger size. showToast only controls the notifications
					// and the toast; the rename and the library update always run.
					curDownInfo.state = 3;
					curDownInfo.downloadSize = msg.arg1 >= curDownInfo.downloadSize ? msg.arg1
							: curDownInfo.downloadSize;

					if (showToast) {
						DownloadNotification.clearDownloadNotification(curDownInfo.id);
						DownloadNotification.showDownloadEndNotification(curDownInfo.musicName);
						AppUtils.showToastOK(context, curDownInfo.musicName + " 下载完成！");
					}

					// downloadMusicFinished renames files, writes to the database and sends a
					// broadcast, so it runs on a new thread instead of this handler's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							downloadMusicFinished(context, curDownInfo);
						}
					}).start();
					break;
				case 2:
					// Failure clears the notification and saves state 4; when connectivity
					// returns, the network listener sets failed rows that need no subscription
					// back to 0.
					if (curDownInfo != null) {
						DownloadNotification
								.clearDownloadNotification(curDownInfo.id);
						curDownInfo.state = 4;
						dao.updateByPrimaryKey(curDownInfo);
					}
					break;
				case 3:
					if (curDownInfo != null) {
						DownloadNotification
								.clearDownloadNotification(curDownInfo.id);
						curDownInfo.state = 2;
						dao.updateByPrimaryKey(curDownInfo);
					}
					break;
				}
				// Copies curDownInfo into its entry in downloadList and sends listeners the
				// unfinished rows.
				List<DownloadInfo> stateList = new ArrayList<DownloadInfo>();
				for (DownloadInfo type : downloadList) {
					if (type.equals(curDownInfo)) {
						type.percent = curDownInfo.percent;
						type.state = curDownInfo.state;
						type.downloadSize = curDownInfo.downloadSize;
						type.fileSize = curDownInfo.fileSize;
					}
					if(type.state != 3){
						stateList.add(type);
					}
					notifyDownloadStateChanged(stateList);
				}
			}
		};

		// The notification shows before the subscription check; the failure branch clears it again
		// when the item is rejected.
		DownloadNotification.showNotification(curDownInfo.musicName,
				curDownInfo.id);
		// 检测是否需要订购
		if (curDownInfo.needSubscribe == 1) {
			if (ZXUserUtil.isLogin()) {
				if (ZXUserUtil.getLastUser().isHQuser()) {
					if (!curDownInfo.isVipListenFree()) {
						// 检测资源权限
						boolean checkHq = false;
						ServiceManager.getInstance().checkResRole(context,
								curDownInfo.trackId,checkHq,
								new Handler() {
									@Override
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);

										switch (msg.what) {
										// 权限错误
										case -1:
										case 0:
											// removeMessages(2) drops any pending failure before
											// this one is posted. The random flag never matters,
											// because the failure branch does not check flags.
											downLoadHanlder
													.removeMessages(2);
											Message msg1 = downLoadHanlder
													.obtainMessage(
															2,
															0, 0);
											Bundle bundle = new Bundle();
											bundle.putString("url",
													curDownInfo.downloadUrl);
											bundle.putString("savepath",
													curDownInfo.savePath);
											bundle.putString("flag", UUID
													.randomUUID().toString());
											msg1.setData(bundle);
											msg1.sendToTarget();
											break;

										case 1:
											musicDownFlag = DownloadFileUtil.download(
													context,
															curDownInfo.downloadUrl,
															curDownInfo.savePath,
													curDownInfo.downloadSize,
													curDownInfo.fileSize,
													true,
													downLoadHanlder);
											break;
										}

									}

								}, 1, 1);
					} else {
						musicDownFlag = DownloadFileUtil
								.download(context, curDownInfo.downloadUrl,
										curDownInfo.savePath,
										curDownInfo.downloadSize,
										curDownInfo.fileSize, true,
										downLoadHanlder);
					}
				} else {
					boolean checkHq = false;
					ServiceManager.getInstance().checkResRole(context,
							curDownInfo.trackId, checkHq,
							new Handler() {
								@Override
								public void handleMessage(
										android.os.Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									// 权限错误
									case -1:
									case 0:
										downLoadHanlder
												.removeMessages(2);
										Message msg1 = downLoadHanlder
												.obtainMessage(
														2,
														0, 0);
										Bundle bundle = new Bundle();
										bundle.putString("url",
												curDownInfo.downloadUrl);
										bundle.putString("savepath",
												curDownInfo.savePath);
										bundle.putString("flag", UUID
												.randomUUID().toString());
										msg1.setData(bundle);
										msg1.sendToTarget();
										break;

									case 1:
										musicDownFlag = DownloadFileUtil.download(
												context,
												curDownInfo.downloadUrl,
														curDownInfo.savePath,
												curDownInfo.downloadSize,
												curDownInfo.fileSize, true,
												downLoadHanlder);
										break;
									}

								}

							}, 1, 1);
				}
			} else {
				// Without a login the item fails at once through the same synthetic message.
				downLoadHanlder.removeMessages(2);
				Message msg1 = downLoadHanlder
						.obtainMessage(
								2,
								0, 0);
				Bundle bundle = new Bundle();
				bundle.putString("url", curDownInfo.downloadUrl);
				bundle.putString("savepath", curDownInfo.savePath);
				bundle.putString("flag", UUID.randomUUID().toString());
				msg1.setData(bundle);
				msg1.sendToTarget();
			}
		} else {
			// Items that need no subscription start directly, resuming from the saved downloadSize
			// and fileSize.
			musicDownFlag = DownloadFileUtil.download(context, curDownInfo.downloadUrl,
					curDownInfo.savePath, curDownInfo.downloadSize,
					curDownInfo.fileSize, true, downLoadHanlder);
		}

	}


	/**
	 * Builds the save path without an extension as <music dir>/<name>-<artist>. It adds "(n)" when
	 * n other rows share the name and artist but have a different resID, so two such rows give
	 * ".../Song-Singer(2)". Callers add .dat, .mp3 or .lrc, and PicDownloadThread uses the bare
	 * path as a folder.
	 */
	final synchronized String getMusicDownloadPath(Context context, DownloadInfo info) {
		String path = FileUtils.getMusicDownloadPath(context);
		DefaultDAO dao = new DefaultDAO(context);
		List<DownloadInfo> datas = dao.queryToModel(DownloadInfo.class, true,
                "artist=? and musicName=? and resID<>?",
                new String[]{info.artist,info.musicName,info.resID+""}, "id asc");
		String fileName = toFileName(info.musicName) + "-" + toFileName(info.artist);
		if((datas != null) && (datas.size() > 0)){
			return path + "/" + fileName + "(" + datas.size() + ")";
		}else{
			return path + "/" + fileName;
		}

	}

	/**
	 * Replaces both kinds of slash with underscores so a name cannot add path segments, e.g.
	 * "AC/DC" becomes "AC_DC". A null name stays null and reads as the text "null" once
	 * concatenated.
	 */
	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_');
	}
	/**
	 * Public form of getMusicDownloadPath for callers that have only the id and the names.
	 */
	public synchronized String getMusicDowanloadPath(Context context, long resId,String musicName,String singer) {
		DownloadInfo info = new DownloadInfo();
		info.resID = resId;
		info.musicName = musicName;
		info.artist = singer;
		return getMusicDownloadPath(context, info);
	}

	/**
	 * Completes an item from a ring response: fills a missing artist and name, stores the response
	 * JSON and saves the lyric and pictures. With no full download URL it stops the timer, closes
	 * the progress dialog and shows a toast, but only while that dialog is still showing.
	 */
	private void dealDownSuccessResult(final Activity context, final DownloadInfo info,
									   final Handler handler,final boolean showToast,Object cmdObj){
		CmdGetRing getRing = (CmdGetRing) cmdObj;
		if (info.artist == null && getRing.response.singger != null) {
			info.artist = getRing.response.singger;
		}
		if (info.musicName == null && getRing.response.songer != null) {
			info.musicName = getRing.response.songer;
		}

		String jsonStr = GSONUtil.getGsonInstence().toJson(getRing.response);
		info.resJson = jsonStr;

		LyricSaveThread lyricSaveThread = new LyricSaveThread(context,
				info, getRing);
		lyricSaveThread.start();
		PicDownloadThread picDownloadThread = new PicDownloadThread(context,
				info, getRing);
		picDownloadThread.start();


		if (TextUtils.isEmpty(getRing.response.fullDownloadUrl)) {
			if (DialogManager.isProgressShowing(progressFlag)) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				DialogManager.closeDialog(progressFlag);
				AppUtils.showToast(context, "当前歌曲不支持下载");
			}
		} else {

			//从服务器获取可下音质再下载歌曲
			CmdGetBitRateList getlist = new CmdGetBitRateList();
			// Asks for the bit-rate list with configBitRate 4 on Wi-Fi and 3 otherwise. On success
			// the item still takes its URL and bit from the ring response, not from this reply,
			// before it is posted to the handler. Failure and timeout do nothing, so the item is
			// not queued.
			getlist.request.resId = info.resID;
			getlist.request.resType = info.resType;
			getlist.request.parentId = info.parentId;
			boolean isWiFi = "wifi".equals(NetworkUtil
					.getNetworkType(context));
			int configBitRate = isWiFi ? 4 : 3;
			getlist.request.configBitRate = configBitRate;
			NetworkManager.getInstance().connector(context, getlist, new NetworkManager.OnResultListener() {
				@Override
				public void onSuccess(Object cmdObj) {
					// 取得音质列表后加入下载队列
					info.downloadUrl = getRing.response.fullDownloadUrl;
					info.bit = getRing.response.fullDownloadBit;
					if (TextUtils.isEmpty(info.savePath)) {
						info.savePath = getMusicDownloadPath(context, info) + ".dat";
					}
					handler.obtainMessage(0, info).sendToTarget();
				}

				@Override
				public void onFailed(int i, String error, Object cmdObj) {
					//获取音质列表失败
				}

				@Override
				public boolean onTimeout(String url, int connectTimeoutMillis) {
					return false;
				}
			});

		}
	}

	/**
	 * Timeout timer for the progress dialog opened by checkDownItemForXC; a new one replaces it on
	 * each request, and it is cancelled once the reply is handled.
	 */
	Timer timer;
	/**
	 * Id returned by DialogManager.showProgressDialog; a reply only goes on while this dialog is
	 * still showing.
	 */
	String progressFlag;
	/**
	 * Gets the timer's message 1 on the thread that created it, then shows the timeout toast and
	 * closes the dialog.
	 */
	private Handler timerHandler;
	/**
	 * Decides how a player-screen item is queued. Items with a URL that need no subscription are
	 * queued or re-queued at once. All others go through a progress dialog, a 15-second timeout, a
	 * song-info query and queryDownLoad, which shows the quality menu.
	 */
	private void checkDownItemForXC(final PlayModel model, final Activity context, final DownloadInfo info, final Handler handler, final boolean showToast) {
		// check save file is exist

		if (info.resID == 0) {
			String savedPath = getMusicDownloadPath(context, info) + ".mp3";
			if (FileUtil.fileExists(savedPath)) {
				// download song exsit show toast of no download
				AppUtils.showToast(context, "歌曲已存在，请到本地音乐中查看吧");
				return;
			}
		}

		// The condition holds when downloadUrl is not empty and needSubscribe is not 1.
		if(!TextUtils.isEmpty(info.downloadUrl) &&(TextUtils.isEmpty(info.downloadUrl)
				|| info.needSubscribe != 1)){
			if (downloadList != null && downloadList.contains(info)) {
				for (DownloadInfo mInfo : downloadList) {
					if (mInfo.equals(info)) {
						// A finished entry whose file is gone is reset to waiting and saved by
						// savePath, so the scheduler downloads it again; an unfinished entry only
						// gets a duplicate toast.
						if (mInfo.state == 3) {
							File file = new File(mInfo.savePath);
							if (file.exists()) {
								AppUtils.showToast(context, "歌曲已存在，请到本地音乐中查看吧");
								return;
							}
							mInfo.downloadSize = 0;
							mInfo.percent = 0;
							mInfo.state = 0;

							DefaultDAO dao = new DefaultDAO(
									context);

							dao.insertOrUpdate(
									mInfo,
									new String[] { "downloadSize",
											"state", "percent" },
									"savePath=?",
									new String[] { mInfo.savePath });
						} else {
							AppUtils.showToast(context, "歌曲已添加到下载列表，请勿重复添加");
						}

						return;
					} // end if mInfo.equals(info)
				}
				return;

			} else {
				// An existing savePath is kept; otherwise a .dat path is computed.
				if(TextUtils.isEmpty(info.savePath)){
					String downPath = getMusicDownloadPath(context, info);
					info.savePath = downPath + ".dat";
				}
				handler.obtainMessage(0, info).sendToTarget();
				return;
			}
		}

		timerHandler = new Handler(){
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					AppUtils.showToast(mContext, "网络连接超时,请稍后再试");
					if (DialogManager.isProgressShowing(progressFlag)) {
						DialogManager.closeDialog(progressFlag);
					}
					break;
				
				default:
					break;
				}
			};
		};

		// The dialog can answer with JSON. Type "download" copies url, names, ids and bit into
		// info and restarts download with toasts on; "cancel" and parse errors do nothing.
		DialogManager.LocalCallInterface callBack = new DialogManager.LocalCallInterface() {

			@Override
			public void onFinished(String json) {

				try {
					JSONObject jsonObject = new JSONObject(json);
					String type = JSONUtil.getString(jsonObject, "type", "");
					if (type.equals("download")) {
						if (NetworkUtil
								.isNetworkConnectivity(context)) {
							String url = JSONUtil.getString(jsonObject,
									"url", "");
							info.downloadUrl = url;
							info.artist = JSONUtil.getString(jsonObject, "artist", "");
							info.musicName = JSONUtil.getString(jsonObject, "musicName", "");
							info.resID = JSONUtil.getInt(jsonObject, "resId", 0);
							info.resType =  JSONUtil.getInt(jsonObject, "resType", 0);
							info.bit =  JSONUtil.getInt(jsonObject, "bit", 0);
							DialogManager.isMsg = true;
							download(model,context, info, true);
						} else {
							AppUtils.showToast(mContext,
									"网络连接错误，请检查网络设置");
						}

					} else if (type.equals("cancel")) {

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {

			}
		};

		// The returned id is what the timeout handler and queryDownLoad check before acting.
		progressFlag = DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", callBack);

		// Cancelling the previous timer leaves at most one timeout pending for this shared dialog
		// state.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// Fires after 15,000 ms unless queryDownLoad or dealDownSuccessResult has cancelled the
		// timer first.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (timerHandler != null) {
					timerHandler.sendEmptyMessage(1);
				}
			}
		}, 15000);

		Map<String, String> params = new HashMap<String, String>();
		try {
			String singerName = info.artist;
			if (singerName == null) {
				singerName = "未知";
			}
			String mContent = URLEncoder.encode(
					new String(singerName.toString().getBytes("UTF-8")),
					"UTF-8");
			params.put("contentId", info.contentId + "");
			params.put("mdmcMusicId", info.resID + "");
			params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
			params.put("type", "lrc");
			params.put("portal", Constants.PORTAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImusicApplication.getInstance().getController()
				.QuerySongInfo(params, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int httpCode, String response) {
                        if (httpCode == 200) {
                            // 访问链接成功，处理返回数据
                            boolean isWiFi = "wifi".equals(NetworkUtil
                                    .getNetworkType(context));
                            // Rate type 4 on Wi-Fi and 3 otherwise; when no track has that type,
                            // model.musicUrl keeps its old value.
                            int bitRate = isWiFi ? 4
                                    : 3;
                            List<TrackModel> modelList = new ArrayList<TrackModel>();
                            int flag = JsonParser.parse(response, model, modelList);
                            if (flag == 0) {
                                for (TrackModel m : modelList) {
                                    if (m.getRateType() == bitRate) {
                                        model.musicUrl = m.sourceUrl;
                                        break;
                                    }
                                }

                                final CmdGetRing getRing = new CmdGetRing();
                                // 获取歌词
                                if (model.lrc != null) {
                                    getRing.response.lyric = (String) model.lrc;
                                    LyricSaveThread lyricSaveThread = new LyricSaveThread(
                                            context, info, getRing);
                                    lyricSaveThread.start();
                                }

                                // 获取Pic
                                if (model.picInfos != null && model.picInfos.size() > 0) {
                                    List<PicInfo> pics = new ArrayList<PicInfo>();
                                    PicInfo mPicInfo = new PicInfo();
                                    mPicInfo.picUrl = model.picInfos.get(0);
                                    pics.add(mPicInfo);
                                    getRing.response.pics = pics;
                                    PicDownloadThread picDownloadThread = new PicDownloadThread(
                                            context, info, getRing);
                                    picDownloadThread.start();
                                }
                                // queryDownLoad only goes on while the progress dialog is showing,
                                // so a reply that comes after the timeout closed it is dropped.
                                queryDownLoad(model, context, info, handler,
                                        showToast);
                            } else {
                                AppUtils.showToast(mContext, "找不到相关资源！");
                            }
                        } else {
                            // 网络连接失败
                            AppUtils.showToast(mContext,
                                    "网络连接出错，请您检查网络！");
                        }

                    }

                    @Override
                    public void onException(int what, Exception exception) {
                        // 访问链接出错
                        AppUtils.showToast(mContext,
                                "网络连接出错，请您检查网络！");
                    }
                });

	}

	/**
	 * Fetches the downloadable qualities and shows them in a menu. The chosen TrackModel is
	 * checked for login, phone binding, HQ subscription and duplicates before the item is posted
	 * to handler. The context is cast to BaseActivity to show the menu.
	 */
	private void queryDownUrl(final PlayModel mPlayModel,final Activity context,
			final DownloadInfo info, final Handler handler,
			final boolean showToast) {
		Map<String, String> params = new HashMap<String, String>();
		// contentId is sent only for items with resID 0 and a non-empty contentId; otherwise the
		// numeric id is sent.
		if (mPlayModel.resID == 0 && !TextUtils.isEmpty(mPlayModel.contentId)) {
			params.put("contentId", mPlayModel.contentId + "");
		} else {
			params.put("mdmcMusicId", mPlayModel.resID + "");
		}
		params.put("format", "mp3");
		params.put("addressType", "2");
		params.put("bizType", "4");
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController()
				.getDwonLoadUrl(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what,
							int httpCode, String response) {
						if (httpCode == 200) {
							MusicTrackResponse rsp = new MusicTrackResponse();
							int error = JsonParser.parse(response, rsp);
							// Success needs parse result 0 and code "0000". Parse result 2 gives a
							// no-resource toast, and other results are silent.
							if (error == 0 && rsp.code.equals("0000")) {
								String fileRoot = FileUtils
										.getMusicDownloadPath(context);

								((BaseActivity) context)
										.showDownLoadMenu(mPlayModel.musicName
														+ " - "
														+ mPlayModel.songerName,
												"下载位置:" + fileRoot,
												rsp.modelList,
												null,
												new ICallDownLoadItem() {

													@Override
													public void callBackDown(
															TrackModel trackModel) {
														if (trackModel != null) {
															info.downloadUrl = trackModel.sourceUrl;
															// bitRate must be a numeric string; Integer.parseInt
															// throws NumberFormatException on anything else.
															info.bit = Integer
																	.parseInt(trackModel.bitRate);
															if (TextUtils
																	.isEmpty(info.trackId)) {
																info.trackId = trackModel.mdmcId;
															}
															// HQ downloads need an account and a bound phone;
															// each missing one opens its own dialog and stops
															// here.
															if (trackModel.bitRate
																	.equals(Constants.RATE_HQ
																			+ "")) {
																if (TextUtils
																		.isEmpty(ZXUserUtil
																				.getLastUser()
																				.getAccount())) {
																	DialogUtil
																			.showGoToLogin(context);
																	return;
																} else if (TextUtils
																		.isEmpty(ZXUserUtil
																				.getLastUser()
																				.getPhone())) {
																	DialogUtil
																			.showGoBindPhone(context);
																	return;
																}
															}

															if (trackModel.bitRate
																	.equals(Constants.RATE_HQ
																			+ "")
																	&& !ZXUserUtil
																			.getLastUser()
																			.isHQuser()) { // 提示订购乐享高清音乐包
																// A logged-in user without HQ only passes when
																// hasCheckIsPay is 1. Otherwise the purchase dialog
																// opens PurchaseActivity with request code 143 and
																// the download stops.
																if (ZXUserUtil.isLogin()) {
																	if (info.hasCheckIsPay != 1){
																		DialogUtil
																				.showDialog(
																						context,
																						"乐享高清音乐包",
																						"开通乐享高清音乐包，切换任意歌曲,任意品质下载。",
																						"查看详细信息",
																						new CommonTextDialog.DialogCallBack() {
																							@Override
																							public void callBackOk() {
																								Intent intent = new Intent(
																										context,
																										PurchaseActivity.class);
																								context.startActivityForResult(
																										intent,
																										143);
																							}

																							@Override
																							public void callBackCancel() {
																							}
																						});
																		return;
																	}
																} else {
																	DialogUtil
																			.showGoToLogin(context);
																	return;
																}
															}
															if (trackModel.bitRate
																	.equals(Constants.RATE_HQ + "")) {
																info.hasHQ = "1";
															}
															// 检测当前下载列表是否存在相同资源
															if (getDownloadList(context) != null) {
																for (int i = 0; i < downloadList
																		.size(); i++) {
																	DownloadInfo mInfo = downloadList
																			.get(i);
																	if (mInfo.resID == info.resID) {
																		if (mInfo.bit > 0
																				&& mInfo.bit > info.bit) {
																			if (mInfo.state == 3) {
																				AppUtils.showToast(
																						context,
																						"本地已存在更高品质歌曲");
																				return;
																			} else {
																				AppUtils.showToast(
																						context,
																						"下载列表中已存在更高品质");
																			}
																			return;
																		} else if (mInfo.bit > 0
																				&& mInfo.bit < info.bit) {
																			if (mInfo.state == 3) {
																				AppUtils.showToast(
																						context,
																						"本地已存在该歌曲,"
																								+ "请从下载列表删除再下载更高品质音乐");
																				return;
																			} else {
																				AppUtils.showToast(
																						context,
																						"下载列表已存在该歌曲,"
																								+ "请从下载列表删除再下载更高品质音乐");
																			}
																			return;
																		}
																	}
																}
															}
															// Same-item handling as in checkDownItemForXC:
															// finished with the file present stops, finished
															// with the file gone is reset to 0, and unfinished
															// gives a duplicate toast.
															if (downloadList != null
																	&& downloadList
																			.contains(info)) {
																for (DownloadInfo mInfo : downloadList) {
																	if (mInfo
																			.equals(info)) {
																		if (mInfo.state == 3) {
																			File file = new File(
																					mInfo.savePath);
																			if (file.exists()) {
																				AppUtils.showToast(
																						context,
																						"歌曲已存在，请到本地音乐中查看吧");
																				return;
																			}
																			mInfo.downloadSize = 0;
																			mInfo.percent = 0;
																			mInfo.state = 0;

																			DefaultDAO dao = new DefaultDAO(
																					context);

																			dao.insertOrUpdate(
																					mInfo,
																					new String[] {
																							"downloadSize",
																							"state",
																							"percent" },
																					"savePath=?",
																					new String[] { mInfo.savePath });
																		} else {
																			AppUtils.showToast(
																					context,
																					"歌曲已添加到下载列表，请勿重复添加");
																		}

																		return;
																	} // end
																		// if
																		// mInfo.equals(info)
																}
																return;

															} else {
																String downPath = getMusicDownloadPath(
																		context,
																		info);
																info.savePath = downPath
																		+ ".dat";
																CmdGetRing getRing = new CmdGetRing();
																try {
																	CountlyAgent
																			.onEvent(context,
																					"activity_download_ok",
																					info.resID
																							+ "_"
																							+ trackModel.bitRate
																							+ "_"
																							+ Constants.commefrom);
																} catch (Exception e) {
																	e.printStackTrace();
																}

																// 获取歌词
																if (mPlayModel.lrc != null) {
																	getRing.response.lyric = (String) mPlayModel.lrc;
																	LyricSaveThread lyricSaveThread = new LyricSaveThread(
																			context,
																			info,
																			getRing);
																	lyricSaveThread
																			.start();
																}

																// 获取Pic
																if (mPlayModel.picInfos != null
																		&& mPlayModel.picInfos
																				.size() > 0) {
																	List<PicInfo> pics = new ArrayList<PicInfo>();
																	PicInfo mPicInfo = new PicInfo();
																	mPicInfo.picUrl = mPlayModel.picInfos
																			.get(0);
																	pics.add(mPicInfo);
																	getRing.response.pics = pics;
																	PicDownloadThread picDownloadThread = new PicDownloadThread(
																			context,
																			info,
																			getRing);
																	picDownloadThread
																			.start();
																}

																// A leftover .mp3 at the target path is deleted
																// before queuing, so the new download takes that
																// name.
																String savedPath = downPath
																		+ ".mp3";
																if (FileUtil
																		.fileExists(savedPath)) {
																	FileUtil.deleteFile(savedPath);
																	Log.d("imusic",
																			"DownManager delete file before download HQ...");
																}

																handler.obtainMessage(
																		0,
																		info)
																		.sendToTarget();
																
															}
															// 1.第一次流量提示，流量订购的消息提示
															boolean hasShowtoast1 = SharedPreferencesUtil
																	.getBooleanConfig(
																			ImusicApplication
																					.getInstance(),
																			"freeflowtips",
																			"showtpis2",
																			false);
															// Same stored-flag traffic tip as in querySongInfo.
															if (!hasShowtoast1) {
																if (ZXUserUtil
																		.isLogin()
																		&& ZXUserUtil
																				.getLastUser()
																				.getSpid()
																				.equals("001")) {
																	if (ZXUserUtil
																			.getLastUser()
																			.isFreeLowUser()) {
																		AppUtils.showToast(
																				ImusicApplication
																						.getInstance(),
																				"您正在使用免流量服务。");
																	} else {
																		AppUtils.showToast(
																				ImusicApplication
																						.getInstance(),
																				"流量扣费，请使用免流量包。");
																	}
																}
																SharedPreferencesUtil
																		.setConfig(
																				ImusicApplication
																						.getInstance(),
																				"freeflowtips",
																				"showtpis2",
																				true);
															}
														}

													}
												},
												new View.OnClickListener() {
													public void onClick(
															View v) {
														// The second menu action opens the save-folder
														// settings screen; a failure to start it is only
														// logged.
														try {
															context.startActivity(new Intent(
																	mContext,
																	SysSettingsSongSaveDirActivity.class));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
							} else if (error == 2) {
								AppUtils.showToast(context, "对不起，该歌曲无下载资源");
							}
						} else {
							AppUtils.showToast(context, "网络连接失败，请重新下载！");

						}

					}

					@Override
					public void onException(int what, Exception exception) {

					}
				});

	}

	/**
	 * Stops the timeout, closes the dialog and asks for download URLs, but only while the dialog
	 * is still up; if the timeout already closed it, the reply is ignored.
	 */
	private void queryDownLoad(PlayModel mPlayModel,Activity context, DownloadInfo info,
			Handler handler, boolean showToast) {
		if (DialogManager.isProgressShowing(progressFlag)) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			DialogManager.closeDialog(progressFlag);
			queryDownUrl(mPlayModel,context, info, handler, showToast);
		}
	}

	/**
	 * 判断改歌曲是否已在下载列表中
	 * 
	 * @param context
	 * @param musicName
	 * @param singName
	 * @return
	 */
	public boolean isDoenload(final Context context, String musicName,
			String singName) {
		// Matches on name and artist joined into one string and ignores failed rows (state 4).
		// Finished rows count, so a downloaded song returns true, and a null name or artist takes
		// part as the text "null".
		if (getDownloadList(context) != null) {
			String tempStr = musicName + singName;
			if (tempStr != null) {
				for (DownloadInfo mInfo : downloadList) {
					if (mInfo.state != 4) {
						String currStr = mInfo.musicName + mInfo.artist;
						if (tempStr.equals(currStr)) {
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Completes a finished transfer. For visible items the .dat file becomes .mp3, the row is
	 * marked done at 100%, a library entry is added unless one exists, the list copy is updated
	 * and a media scan is requested. Hidden cache items only get the rename to .imusic and the row
	 * update.
	 */
	private void downloadMusicFinished(Context context,
			DownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			DefaultDAO dao = new DefaultDAO(context);
			String path = downloadInfo.savePath;
			if (downloadInfo.visible == 1) {
				if (path.endsWith(".dat")) {
					path = path.replace(".dat", ".mp3");
				}
				File file = new File(downloadInfo.savePath);
				if (file.exists() && file.isFile()) {
					// The row is saved as finished only when the rename succeeds; otherwise the
					// database keeps its earlier state.
					if (file.renameTo(new File(path))) {
						downloadInfo.savePath = path;
						downloadInfo.percent = 100;
						downloadInfo.state = 3;
						dao.updateByPrimaryKey(downloadInfo);
					}

				}
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.isOnline = false;
				musicInfo.fromIMusic = true;
				musicInfo.musicName = downloadInfo.musicName;
				musicInfo.artist = downloadInfo.artist;
				musicInfo.path = downloadInfo.savePath;
				musicInfo.resID = downloadInfo.resID;
				musicInfo.hasHQ = downloadInfo.hasHQ;
				musicInfo.type = downloadInfo.resType;
				musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
				musicInfo.size = downloadInfo.fileSize;
				musicInfo.contenID = downloadInfo.contentId;
				if (!MusicInfoManager.existMusic(context, musicInfo)) {
					// For a song new to the library, the cache file named by the MD5 of name,
					// artist and resID plus .imusic is deleted first.
					String cachePath = FileUtils.getMusicCachePath(mContext);
					cachePath = cachePath
							+ "/"
							+ MD5Util.getMD5String(musicInfo.musicName
									+ musicInfo.artist + musicInfo.resID)
							+ ".imusic";
					File cacheFile = new File(cachePath);
					if (cacheFile.exists()) {

						System.out.println("===>>>delete cacheFile....");
						cacheFile.delete();
					}

					// The library entry is keyed on musicName and artist, and only the listed
					// columns are named for the write.
					dao.insertOrUpdate(
							musicInfo,
							new String[] { "album", "pinyin", "size",
									"isOnline", "fromIMusic", "path" },
							"musicName=? and artist=?",
							new String[] { musicInfo.musicName,
									musicInfo.artist });
					MusicInfoManager.update(mContext, true);
				} else {
					Log.d("imusic","localmusic has exist "+musicInfo.musicName+" when update musicInfo at downloadManager");
				}
		
				
				// The entry in downloadList takes the .mp3 path and state 3 even when the rename
				// failed.
				for (DownloadInfo info : downloadList) {
					if (info.equals(downloadInfo)) {
						info.savePath = path;
						info.percent = 100;
						info.state = 3;
						break;
					}
				}
				notifyDownloadCountChanged();
				// The scan broadcast uses savePath, which is the new .mp3 path only when the
				// rename worked.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri data = Uri.parse("file://" + downloadInfo.savePath);
				intent.setData(data);
				context.sendBroadcast(intent);
				System.out.println("Intent.ACTION_MEDIA_SCANNER_SCAN_FILE add  music："+downloadInfo.savePath);

			} else {
				if (path.endsWith(".dat")) {
					path = path.replace(".dat", ".imusic");
				}
				File file = new File(downloadInfo.savePath);
				if (file.exists() && file.isFile()) {
					if (file.renameTo(new File(path))) {
						downloadInfo.savePath = path;
						downloadInfo.percent = 100;
						downloadInfo.state = 3;
						dao.updateByPrimaryKey(downloadInfo);
					}

				}

			}
		}
	}


	/**
	 * Returns the cached visible list and only loads it while still null; a null context gives
	 * null.
	 */
	public synchronized List<DownloadInfo> getDownloadList(Context context) {
		return getDownloadList(context, false, false);
	}


	/**
	 * 获取下载队列
	 * 
	 * @param
	 * @return
	 */

	public final static int GET_DOWN_LIST = 10010;
	/**
	 * Reloads on a new thread and posts the list to handler with what GET_DOWN_LIST and the list
	 * as obj, which may be null.
	 */
	public synchronized void getDownloadList(final Context context,
			final Handler handler) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				List<DownloadInfo> result = getDownloadList(context, true, false);
				handler.obtainMessage(GET_DOWN_LIST, result).sendToTarget();
			}
		};
		thread.start();

	}

	/**
	 * Always reloads, then returns a new list without finished rows.
	 */
	public List<DownloadInfo> getDownloadStateList(Context context) {
		return getDownloadList(context, true, true);
	}


	/**
	 * A null context returns null. reedDB forces a query; otherwise the cached list is reused once
	 * loaded. Only visible rows are read, newest id first, and isFilter returns a filtered copy
	 * while downloadList still holds every row.
	 */
	private synchronized List<DownloadInfo> getDownloadList(Context context,
			boolean reedDB, boolean isFilter) {
		if (context == null) {
			return null;
		}
		if (reedDB) {
			DefaultDAO dao = new DefaultDAO(context);
			downloadList = dao.queryToModel(DownloadInfo.class, true,
					"visible=?", new String[] { 1 + "" }, "id desc");

		} else if (downloadList == null) {
			DefaultDAO dao = new DefaultDAO(context);
			downloadList = dao.queryToModel(DownloadInfo.class, true,
					"visible=?", new String[] { 1 + "" }, "id desc");

		}
		if (isFilter) {

			return sortDownloadList(downloadList);
		}
		return downloadList;
	}

	/**
	 * 过滤掉已完成的下载对象
	 * 
	 * @param downloadList
	 * @return
	 */
	private synchronized List<DownloadInfo> sortDownloadList(
			List<DownloadInfo> downloadList) {

		// Keeps the rows whose state is not 3, in input order, in a new list; the input list is
		// not changed.
		List<DownloadInfo> mList = new ArrayList<DownloadInfo>();
		for (DownloadInfo type : downloadList) {
			if (type.state != 3) {
				mList.add(type);
			}
		}
		return mList;

	}

	/**
	 * Changes one in-memory row and saves it. If it is the current transfer, the notification is
	 * cleared and the transfer cancelled through musicDownFlag. downloadList must already be
	 * loaded, and the saved state is what the next scheduling pass reads.
	 */
	public synchronized void setDownloadState(DownloadInfo item, int state) {
		if (item == null) {
			return;
		}
		for (DownloadInfo info : downloadList) {
			if (info.equals(item)) {
				info.state = state;
				if(info.equals(curDownInfo)){
					DownloadNotification.clearDownloadNotification(curDownInfo.id);
					DownloadFileUtil.cancelDownload(musicDownFlag);
				}
				new DefaultDAO(mContext).updateByPrimaryKey(info);
				break;
			}
		}

		return;
	}

	/**
	 * 删除下载歌曲
	 *
	 * @param context
	 * @param info
     */
	public void delDownloadInfo(Context context, DownloadInfo info) {
		// Removes the item from the cached list, cancels the transfer if it is the current one,
		// deletes the row by primary key and notifies count listeners; the file on disk is not
		// touched here.
		downloadList.remove(info);
		if((info != null)&&(curDownInfo != null)&&(info.equals(curDownInfo))){
			DownloadFileUtil.cancelDownload(musicDownFlag);
		}
		if(info != null){
			DefaultDAO dao = new DefaultDAO(context);
			dao.deleteByPrimaryKey(info);
			notifyDownloadCountChanged();
		}
	}

	public void delDownloadInfo2(Context context, DownloadInfo info) {
		// Deletes by resID, musicName and needSubscribe 1 instead of by primary key, so only
		// subscription rows with those values go. A null downloadList or context is tolerated.
		if(info != null){
			if(downloadList != null){
				// 删除success列表中
				downloadList.remove(info);
			}
			if((info != null)&&(info.equals(curDownInfo))){
				// 停止正在下载的资源
				DownloadFileUtil.cancelDownload(musicDownFlag);
			}
			if(context != null){
				// 删除数据库中的标识
				DefaultDAO dao = new DefaultDAO(context);
				dao.delete(DownloadInfo.class, "resID=? and musicName=? and needSubscribe=?",
						new String[]{info.resID+"", info.musicName+"", "1"});
			}
			notifyDownloadCountChanged();
		}
	}

	/**
	 * 获取文件比特率
	 * 
	 * @param filePath
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int getBitrate(final String filePath) {
		// Returns kbit/s read from the file, or 0 when the path is empty, missing, a directory,
		// unreadable or without a bitrate tag.
		int bitrate = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file != null && file.exists() && !file.isDirectory()) {

				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(filePath);
					String bit = "";
					if (Build.VERSION.SDK_INT >= 14) {
						// the METADATA_KEY_BITRATE field supported by api 14
						bit = retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					}

					if (!TextUtils.isEmpty(bit)) {
						bitrate = Integer.parseInt(bit);

						// Values above 1000 are taken as bit/s and divided, so 320000 gives 320.
						// Smaller values stay as read, except for .flac, .ape and .wav files,
						// which are set to 640.
						if (bitrate > 1000) {
							bitrate = bitrate / 1000;
						} else if (filePath.endsWith(".flac")
								|| filePath.endsWith(".ape")
								|| filePath.endsWith(".wav")) {
							bitrate = 640;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The retriever is released in finally, even when setDataSource throws.
					if (retriever != null) {
						try {
							retriever.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bitrate;
	}

	/**
	 * DownLoadCount变化监听列表
	 * */
	public interface DownLoadCountChangeListener {
		/**
		 * Called with no data after rows are added, finished or deleted.
		 */
		public void downloadCountChanged();
	}

	/**
	 * 下载状态变化监听列队
	 * */
	public interface DownloadStateChangeListener {
		/**
		 * Gets the unfinished rows after each progress, finish, failure or stop of the current
		 * visible transfer.
		 */
		public void downloadStateChange(List<DownloadInfo> stateList);

	}

	/** 下载菜单的选择 */
	public interface ICallDownLoadItem {
		/**
		 * Gets the quality the user picked in the download menu; queryDownUrl ignores null.
		 */
		public void callBackDown(TrackModel model);
	}

	/**
	 * Uses mContext. On connect, stopped (2) or failed (4) rows that need no subscription go back
	 * to waiting (0); on disconnect, running or waiting rows become stopped (2). Every change goes
	 * through setDownloadState, which saves it and cancels the current transfer when that is
	 * affected.
	 */
	private NetworkUtil.NetworkConnectivityChangeListener networkConnectivityChangeListener = new NetworkUtil.NetworkConnectivityChangeListener() {

		@Override
		public void networkConnectivityChange(boolean isConnectivity) {
			DownloadManager downloadManager = DownloadManager.getInstance();
			List<DownloadInfo> downLoadList = downloadManager
					.getDownloadList(mContext);
			if (isConnectivity) {
				for (int i = 0; i < downLoadList.size(); i++) {
					DownloadInfo info = downLoadList.get(i);
					if ((2 == info.state || 4 == info.state || 2 == info.state) && info.needSubscribe != 1) {
						// 网络连接成功，更新下载状态
						downloadManager.setDownloadState(info,
								0);
					}

				}

			} else {
				for (int i = 0; i < downLoadList.size(); i++) {
					DownloadInfo info = downLoadList.get(i);
					if ((1 == info.state)
							|| (info.state == 0)) {
						// 网络断开，更新下载状态
						downloadManager.setDownloadState(info,
								2);
					}

				}

			}

		}

	};

	/**
	 * 下载通知
	 */
	public static class DownloadNotification {

		/**
		 * One notification id is shared by the progress notification and the completion notice, so
		 * only one download shows at a time.
		 */
		private static final int DOWNLOAD_NOTIFICATION_ID = 100002;
		private static String title;
		private static RemoteViews view = null;
		private static Notification notification = null;
		private static NotificationManager manager = null;
		private static Intent intent = null;
		private static PendingIntent pIntent = null;
		/**
		 * Id of the download that owns the notification, or -1 after hideNotification; updates and
		 * clears for other ids are ignored.
		 */
		private static int downloadInfoId = -1;

		/**
		 * Must run before updateNotification for an item, because the handler writes into the
		 * notification, pIntent and manager set here. Tapping opens HomeMainAcitivity with action
		 * action_goto_download.
		 */
		private static void showNotification(String title_, int downloadInfoId_) {
			title = title_;
			notification = new Notification(
					R.drawable.notify_download,
					"正在下载：" + title, System.currentTimeMillis());
			downloadInfoId = downloadInfoId_;
			Context context = ImusicApplication.getInstence();
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			view = new RemoteViews(context.getPackageName(),
					R.layout.download_notification_view);
			intent = new Intent(context, HomeMainAcitivity.class);
			intent.setAction("action_goto_download");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			pIntent = PendingIntent.getActivity(context, 0, intent, 0);
			view.setTextViewText(R.id.tv_name, "正在下载：" + title);
			view.setProgressBar(R.id.pb_progress, 100, 0, false);
			updateNotification(0, "正在等待下载......", downloadInfoId);
		}

		/**
		 * Posts a one-off auto-cancel notice under the same id, replacing the progress
		 * notification.
		 */
		public static void showDownloadEndNotification(String title) {
			String ticketText = "《" + title + "》下载完成";

			Notification notificationSuccess = new Notification(
					R.drawable.notify_download_success, ticketText,
					System.currentTimeMillis());

			notificationSuccess.flags = Notification.FLAG_AUTO_CANCEL;

			Context context = ImusicApplication.getInstence();

			if (manager == null) {
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			notificationSuccess.setLatestEventInfo(
					context,
					ticketText,
					null,
					PendingIntent.getActivity(context, 0, new Intent(), 0));
			manager.notify(DOWNLOAD_NOTIFICATION_ID, notificationSuccess);
			manager.cancel(DOWNLOAD_NOTIFICATION_ID);

		}



		/**
		 * Created in a static initializer, so it runs on the Looper of the thread that first loads
		 * DownloadNotification; each update builds a fresh RemoteViews.
		 */
		private static Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				Context context = ImusicApplication.getInstence();
				RemoteViews view = new RemoteViews(context.getPackageName(),
						R.layout.download_notification_view);
				view.setProgressBar(R.id.pb_progress, 100, msg.arg1, false);
				view.setTextViewText(R.id.tv_progress, msg.obj == null ? "正在等待下载......"
						: (String) msg.obj);
				view.setTextViewText(R.id.tv_name, "正在下载:" + title);
				notification.contentView = view;

				notification.contentIntent = pIntent;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				// arg2 carries the item id; only the owning item redraws the notification.
				if(downloadInfoId == (msg.arg2)){
					manager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
				}
				super.handleMessage(msg);
			};

		};


		/**
		 * Posts instead of drawing directly, so callers on any thread get the drawing done on the
		 * handler's thread.
		 */
		public static void updateNotification(int percent, String text,int infoId) {
			Message msg = handler.obtainMessage();
			msg.arg1 = percent;
			msg.arg2 = infoId;
			msg.obj = text;
			handler.sendMessage(msg);
		}
		/**
		 * Creates the manager if needed, cancels the shared notification and releases ownership.
		 */
		public static void hideNotification() {
			Context context = ImusicApplication.getInstence();
			manager = manager == null ? (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE) : manager;
			if (manager != null) {
				manager.cancel(DOWNLOAD_NOTIFICATION_ID);
			}
			downloadInfoId = -1;
		}

		/**
		 * Hides only when the given id owns the notification, so finishing or failing an older
		 * item cannot hide a newer one.
		 */
		public static void clearDownloadNotification(int downloadInfoId_){
			if(downloadInfoId == downloadInfoId_){
				hideNotification();
			}
		}
	}


	/**
	 * Downloads each non-empty picture URL of the response into a folder at the bare save path,
	 * one file per picture named by the current time in milliseconds.
	 */
	class PicDownloadThread extends Thread{

		private final DownloadInfo info;
		private final CmdGetRing getRing;
		private final Context context;

		PicDownloadThread(final Context context, final DownloadInfo info,
						  final CmdGetRing getRing){
			this.info = info;
			this.getRing = getRing;
			this.context = context;
		}

		@Override
		public void run() {
			// The bare path is used as a directory. file.list() is only read after the directory
			// check, and a folder that already has files means nothing is fetched.
			String path = getMusicDownloadPath(context, info);
			File file = new File(path);
			// 已下载过图片
			if (file.exists() && file.isDirectory() && file.list().length > 0) {

			} else { // 没有下载过
				// With no pictures in the response, nothing is downloaded.
				if (getRing.response.pics == null) {
					return;
				}
				for (PicInfo pic : getRing.response.pics) {
					if (!TextUtils.isEmpty(pic.picUrl)) {
						DownloadFileUtil.download(context, pic.picUrl, path + "/"
								+ System.currentTimeMillis(), null);
					}
				}
			}
		}

	}

	/**
	 * Writes the response lyric to <save path>.lrc unless that file exists or the lyric is empty.
	 */
	class LyricSaveThread extends Thread {

		private final Context context;
		private final DownloadInfo info;
		private final CmdGetRing getRing;

		LyricSaveThread(final Context context, final DownloadInfo info,
                        final CmdGetRing getRing) {
			this.context = context;
			this.info = info;
			this.getRing = getRing;
		}

		@Override
		public void run() {
			// The path is computed when this thread runs, so the "(n)" suffix follows the database
			// state at that moment.
			String path = getMusicDownloadPath(context, info) + ".lrc";
			File file = new File(path);
			if (!file.exists() && (!TextUtils.isEmpty(getRing.response.lyric))) {
				FileUtil.createFile(path, getRing.response.lyric);
			}
		}
	}

}
