/*
 * Manages app package downloads. It resolves a missing download URL over the network, records each
 * task in the database keyed by resId, runs the transfer through DownloadFileUtil and applies the
 * handler's progress, complete, stop and error messages to the row. Each task's cancel flag is
 * kept in downloadFlagMap so that restart, pause, pause-all and delete can cancel it. Listeners
 * are held weakly and told about changes through a 200 ms debounced Handler message, so a burst of
 * progress updates produces one callback. State codes used here: 1 downloading, 2 paused or
 * failed, 3 finished, 4 stopped.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.model.AppDownloadInfo;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.app.CmdGetAppDownload;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Reason: 应用下载管理
 */
public class AppDownloadManager {
	private static final String TAG = "AppDownLoadManager";
	private static AppDownloadManager mInstance;
	
	
	/**
	 * The instance is created on the first call, and every later call returns that same instance.
	 */
	public static AppDownloadManager getInstace(){
		if(mInstance == null){
			mInstance = new AppDownloadManager();
		}
		return mInstance;
	}
	
	private AppDownloadManager(){
		
	}
	
	/**
	 * 下载数据变化监听
	 * @Description: 所有跟下载相关的地方最好都注册监听器
	 */
	public interface DownloadDataChangeListener{
		void downloadDataChanged();
	}
	
	private List<WeakReference<DownloadDataChangeListener>> dataChangeListeners;
	
	/**
	 * Adding a listener that is already present (by equals) does nothing. Null is ignored.
	 */
	public void addDownloadDataChangeListener(DownloadDataChangeListener listener){
		if(dataChangeListeners == null){
			dataChangeListeners = new ArrayList<WeakReference<DownloadDataChangeListener>>();
		}
		if(listener != null){
			boolean hasExist = false;
			for (WeakReference<DownloadDataChangeListener> weak : dataChangeListeners) {
				if(weak.get() != null && weak.get().equals(listener)){
					hasExist = true;
					break;
				}
			}
			if(!hasExist){
				WeakReference<DownloadDataChangeListener> weakListener = new WeakReference<AppDownloadManager.DownloadDataChangeListener>(listener);
				dataChangeListeners.add(weakListener);
			}
		}else {
			return;
		}
	}
	
	public void removeDownloadDataChangeListener(DownloadDataChangeListener listener){
		if(dataChangeListeners != null && dataChangeListeners.size() > 0){
			Iterator<WeakReference<DownloadDataChangeListener>> it = dataChangeListeners.iterator();
			while(it.hasNext()){
				WeakReference<DownloadDataChangeListener> weekListener = it.next();
				// Removes only the first live entry equal to the listener. Cleared references are
				// never pruned here.
				if(weekListener.get() != null && weekListener.get().equals(listener)){
					it.remove();
					return;
				}
			}
		}
	}
	
	public void notiDownloadDataChange(){
		if(dataChangeListeners != null && dataChangeListeners.size() > 0){
			for (WeakReference<DownloadDataChangeListener> weekListener : dataChangeListeners) {
				if(weekListener.get() != null){
					weekListener.get().downloadDataChanged();
				}
			}
		}
	}
	
	
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the manager, so
	 * listeners are called on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) { 
			notiDownloadDataChange();
		}
	};
	
	private void sendNotiDataChangeMessage(){
		// Debounce step: each call replaces any pending message, so listeners fire once, 200 ms
		// after the last call in a burst.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 200);
	}
	
	
	/**本地下载任务的唯一标示，如果对应的资源开始下载，暂停下载，或把正在下载的数据从数据库中删除，都应把该列表相应的下载任务取消。**/
	private HashMap<Long, String> downloadFlagMap = new HashMap<Long, String>();
	/**
	 * 下载
	 * 
	 * @param context
	 * @param info
	 */
	public void download(final Context context, final AppDownloadInfo info) {
		if(info.resID > 0){
			// Any running task for the same resource is cancelled first, so restarting never
			// leaves two transfers writing the same file.
			if(downloadFlagMap.containsKey(info.resID)){
				DownloadFileUtil.cancelDownload(downloadFlagMap.get(info.resID));
			}
			if(TextUtils.isEmpty(info.appUrl)){
				// 网络获取下载地址
				CmdGetAppDownload cmdGetAppDownload = new CmdGetAppDownload();
				cmdGetAppDownload.request.appId = info.resID;
				// Once the URL and version arrive, download is called again with the filled info
				// and takes the other branch.
				NetworkManager.getInstance().connector(context, cmdGetAppDownload, new QuietHandler(context) {
					@Override
					protected void networkEnd(Object cmdObj) {
						CmdGetAppDownload cmdGetAppDownload = (CmdGetAppDownload) cmdObj;
						info.appUrl = cmdGetAppDownload.response.downloadUrl;
						info.version = cmdGetAppDownload.response.version;
						AppDownloadManager.getInstace().download(this.context, info);
						sendNotiDataChangeMessage();
					}
					
					@Override
					protected void networkError(Object cmdObj, String resCode,
							String resInfo) {
						super.networkError(cmdObj, resCode, resInfo);
						AppUtils.showToast(this.context, resInfo);
					}
				});
			}else {
				List<AppDownloadInfo> downList = getDownloadList(context);
				// Compares with stored rows by equals. A finished row whose file still exists ends
				// the call. Otherwise the row id is reused, and if the partial file exists, its
				// size and percent are kept so the transfer resumes from there.
				if(downList.contains(info)){
					for (AppDownloadInfo appDownloadInfo :downList) {
						if(appDownloadInfo.equals(info)){
							boolean hasExistFile = FileUtil.fileExists(appDownloadInfo.savePath);
							if(appDownloadInfo.state == 3 && hasExistFile){
								// 已下载完成
								Log.d(TAG, "app has exist " + appDownloadInfo.name);
								return;
							}else{
								info.id = appDownloadInfo.id;
								if(hasExistFile){
									info.downloadSize = appDownloadInfo.downloadSize; // 断点续传
									info.percent = appDownloadInfo.percent;
								}
							}
							break;
						}
					}
				}
				final DefaultDAO dao = new DefaultDAO(context);
				info.state = 1; 				 // default value	
	            // 数据库记录下载信息
				String downloadPath = FileUtils.getAppDownloadPath(context);
				File downloadPathDir = new File(downloadPath);
				if(!downloadPathDir.exists()){
					downloadPathDir.mkdirs();
				}
				// The file is saved as <download dir>/<name>.dat until completion, when
				// appDownloadFinished renames it to .apk.
				String savePath = downloadPath + "/" + info.name  + ".dat";
	            info.savePath = savePath;
	            // Inserts or updates the row matched by resId, so each app has one row.
	            dao.insertOrUpdate(info, new String[]{"downloadSize","state","percent","savePath"}, "resId=?", new String[]{info.resID + ""});
	            
	            Handler handler = new Handler(){
	                @Override
	                public void handleMessage(Message msg) {
	                	super.handleMessage(msg);
	                	DefaultDAO dao = new DefaultDAO(context);
	                	switch (msg.what) {
	    				case 0:// progress change
	    				{
		    				Bundle bundle = msg.getData();
		                	String returnflag = bundle == null ? "" : bundle.getString("flag");
		                	String savepath = bundle == null ? "" : bundle.getString("savepath");
		                	String url = bundle == null ? "" : bundle.getString("url");
		                	// Ignores progress from an earlier, cancelled task for the same
		                	// resource, because its flag, save path or URL will differ from the
		                	// current ones.
		                	if(returnflag.equals(downloadFlagMap.get(info.resID)) && savepath.equals(info.savePath) && url.equals(info.appUrl)){
		                		// downloadSize only grows, and fileSize is raised when the
		                		// transfer reports a larger total. For example, 512 of 2048 bytes
		                		// gives percent 512 * 100 / 2048 = 25.
		                		info.downloadSize = msg.arg1 >= info.downloadSize  ? msg.arg1 : info.downloadSize;
		                		if(msg.arg2 > info.fileSize){
		                			info.fileSize = msg.arg2; // 更新fileSize
		                		}
			    				info.percent = (int) (info.downloadSize * 100L / info.fileSize);
				    			info.state = 1;
				    			dao.updateByPrimaryKey(info);
				    			sendNotiDataChangeMessage();
		                	}
		    				break; 
	    				}
	    				// The file is renamed and the row is saved in appDownloadFinished. The
	    				// state and size set here are stored only if that rename succeeds.
	    				case 1:// complete
	    					info.state = 3;
	    	    			info.downloadSize = msg.arg1 >= info.downloadSize ? msg.arg1 : info.downloadSize;
	    	    			appDownloadFinished(context, info);
	    	    			sendNotiDataChangeMessage();
	    					break; 
	    				case 2: // stop
	    	    			if(info != null){
	    	    				info.state = 4;
	    	    				dao.updateByPrimaryKey(info);
	    	    				sendNotiDataChangeMessage();
	    	    			}
	    					break; 
	    				case 3: // error message
	    	    			if(info != null){
	    	    				info.state = 2;
	    	    				dao.updateByPrimaryKey(info);
	    	    				sendNotiDataChangeMessage();
	    	    			}
	    					break; 
	    				default:
	    					break;  
	                	}
	                }
	            };
	            // The returned flag identifies this transfer. It is kept so later calls can cancel
	            // it and so progress messages can be checked against it.
	            String downFlag = DownloadFileUtil.download(context, info.appUrl, savePath, info.downloadSize, info.fileSize, handler);
	            downloadFlagMap.put(info.resID, downFlag);
			}
		}else {
			Log.d(TAG,"app resId is null when download it " + info.name);
		}
	}
	
	/**
	 * 应用下载完成，改savepath，并更新信息
	 * @param context
	 * @param info
	 */
	private void appDownloadFinished(Context context,AppDownloadInfo info){
    	String path = info.savePath;
    	// For example, /dir/Game.dat becomes /dir/Game.apk. The row is updated to state 3 and
    	// percent 100 only when the rename succeeds.
    	if(path.endsWith(".dat")){
    		path = path.replace(".dat", ".apk");
    	}
    	File file = new File(info.savePath);
    	if(file.exists() && file.isFile() && file.renameTo(new File(path))){
    		DefaultDAO dao = new DefaultDAO(context);
    		info.savePath = path;
        	info.percent = 100;
        	info.state = 3;
    		dao.updateByPrimaryKey(info);
    		sendNotiDataChangeMessage();
    	}
	}
	
	/**
	 * 下载暂停
	 * 
	 * @param context
	 * @param info
	 */
	public void pause(Context context, AppDownloadInfo info) { 
		if(downloadFlagMap != null && downloadFlagMap.size() > 0){
			// Cancels by the stored flag. The row is marked paused even when no task is running.
			DownloadFileUtil.cancelDownload(downloadFlagMap.get(info.resID));
		}
		info.state = 2; // 已暂停
		DefaultDAO dao = new DefaultDAO(context);
		dao.update(info, new String[]{"state"}, "resId=?", new String[]{info.resID + ""});
		sendNotiDataChangeMessage();
	}
	
	/**
	 * 暂停所有下载任务
	 * @param context
	 */
	public void pauseAll(Context context){
		if(downloadFlagMap != null && downloadFlagMap.size() > 0){
			for(long resId : downloadFlagMap.keySet()){
				DownloadFileUtil.cancelDownload(downloadFlagMap.get(resId));
			}
		}
		DefaultDAO dao = new DefaultDAO(context);
		AppDownloadInfo info = new AppDownloadInfo();
		info.state = 2;
		// Marks every row that is not finished (state other than 3) as paused. Listeners are not
		// notified.
		dao.update(info, new String[]{"state"}, "state<>?", new String[]{"3"});
	}

	/**
	 * 从下载列表中删除选中下载信息
	 * 
	 * @param context
	 * @param info
	 */
	public void delAppDownloadInfo(Context context, AppDownloadInfo info) {
		if(downloadFlagMap != null && downloadFlagMap.size() > 0){
			DownloadFileUtil.cancelDownload(downloadFlagMap.get(info.resID));
		}
		DefaultDAO dao = new DefaultDAO(context);
		dao.deleteByPrimaryKey(info);
		sendNotiDataChangeMessage();
	}

	/**
	 * 获取下载列表
	 * 
	 * @param context
	 * @return
	 */
	public List<AppDownloadInfo> getDownloadList(Context context) {
		DefaultDAO dao = new DefaultDAO(context);
		// Returns all rows in ascending id order, which is insertion order.
		return dao.queryToModel(AppDownloadInfo.class, true, null, null, "id asc");
	}

	/**
	 * 获取应用下载列表
	 * @param context
	 * @param handler
	 */
	public synchronized void getAppDownloadList(final Context context,
			final Handler handler) {
		// The database read runs off the caller's thread. The list is delivered as message what 0
		// with obj holding the result.
		new Thread() {
			@Override
			public void run() {
				List<AppDownloadInfo> result = getDownloadList(context);
				handler.obtainMessage(0, result).sendToTarget();
			}
		}.start();
	}
	
	public void changedApkState(Context context){
		sendNotiDataChangeMessage();
	}
	
}
