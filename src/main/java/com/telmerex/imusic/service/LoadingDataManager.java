/*
 * Fetches the list of start-up pictures from the network, downloads each picture whose stored id
 * for its location differs or whose file is missing, and stores the whole response as JSON in
 * SharedPreferences. getLoadingData reads that JSON back once and keeps it in a field.
 * getLoadingPicPath uses that data to pick the entry for a location, checks its date window, and
 * returns the local file path only if the file exists. One preferences file holds both the JSON
 * and a per-location id entry whose key is the location string itself. File names always come from
 * HttpDownloader.getCacheName, so the download target and the lookup path agree.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetLoadingDataNew;
import com.telmerex.net.util.GSONUtil;
import com.fenberen.musicplayer.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * save, read loading data
 */
public class LoadingDataManager {
	private static final String CONFIG_NAME = "loading_data_config";
	// 存放已经下载好的loading信息
	private static final String CONFIG_OLD_VALUE = "loading_data_value";
	// 每次启动时，只需要一次
	private CmdGetLoadingDataNew mCmdGetLoadingData = null;
	private Context context;

	public LoadingDataManager(Context context) {
		this.context = context;
	}

	/**
	 * 得到已经有效的导图信息
	 * 
	 * @return
	 */
	public CmdGetLoadingDataNew getLoadingData() {
		// The stored JSON is read only while the field is null, so once filled, a response saved
		// later by checkLoadingData is not seen by this instance.
		if (mCmdGetLoadingData == null) {
			String strOldValue=context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).getString(CONFIG_OLD_VALUE, null);
			if(!TextUtils.isEmpty(strOldValue)){
				try{
				mCmdGetLoadingData=new CmdGetLoadingDataNew();
				// If fromJson on the next line throws, the field keeps this empty Response with no
				// result list, which is why getLoadingPicPath also checks result for null.
				mCmdGetLoadingData.response=new CmdGetLoadingDataNew.Response();
				mCmdGetLoadingData.response=GSONUtil.getGsonInstence().fromJson(strOldValue, CmdGetLoadingDataNew.Response.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return mCmdGetLoadingData;
	}

	/** 保存json格式字符串 */
	private void saveLoadingData(CmdGetLoadingDataNew cmdGetLoadingData) {
		// A null command or response writes nothing, so the previously saved JSON stays in place.
		if (cmdGetLoadingData != null && cmdGetLoadingData.response != null) {
			SharedPreferences.Editor sharedata = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit();
			sharedata.putString(CONFIG_OLD_VALUE, GSONUtil.getGsonInstence().toJson(cmdGetLoadingData.response));
			sharedata.commit();
			Log.d("", "LoadingDataManager saveLoadingData...commit，success!");
		} else {
			Log.d("", "LoadingDataManager saveLoadingData..." + null);
		}
	}

	/**
	 * 检查启动图是否可用
	 * 
	 */
	public void checkLoadingData() {
		CmdGetLoadingDataNew reqCmdGetLoadingData = new CmdGetLoadingDataNew();
		// The request always asks with id "0".
		reqCmdGetLoadingData.request.id = "0";
		NetworkManager.getInstance().connector(context, reqCmdGetLoadingData, new QuietHandler(context) {

			@Override
			protected void networkEnd(Object cmdObj) {
					// Any exception here, such as a null result list or an empty picUrl list, ends
					// the loop early and skips the save on the last line.
					try {
						CmdGetLoadingDataNew newCmdGetLoadingData = (CmdGetLoadingDataNew) cmdObj;
						CmdGetLoadingDataNew.LoadingPic pic = null;
						String oldId = null;
						for (int i = 0; i < newCmdGetLoadingData.response.result.size(); i++) {
							pic = newCmdGetLoadingData.response.result.get(i);
							// The id is written only after a download finishes, so a failed
							// download keeps the old id and the next check tries again.
							oldId = getPicId$Location(pic.location);
							Log.d("LoadingDataManager", "LoadingDataManager loading img oldId.....:" + oldId);
							// Example: stored "12" and server id 15 starts a download; stored "15"
							// with the file present does nothing.
							if (oldId == null || !(pic.id.toString().equals(oldId))) {
								// 保存id$location，若不同，就下载新图片
								getNewLoadPic(pic.picUrl.get(0), pic.location, pic.id);
							} else {
								if (pic.id.toString().equals(oldId)) {
									// id相同，若图片不存在，则去下载对应图片
									if (!isPicExit(pic.picUrl.get(0))) {
										// Same id but the file is gone, so the picture is fetched
										// again.
										getNewLoadPic(pic.picUrl.get(0), pic.location, pic.id);
									}
								}
							}
						}
						// Downloads run asynchronously and may not be done yet; getLoadingPicPath
						// copes by checking that the file exists.
						saveLoadingData(newCmdGetLoadingData);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}

	/**
	 * 得到启动图片的本地保存路径
	 * 
	 * @param location
	 *            位置
	 * @return 路径
	 */
	public String getLoadingPicPath(String location) {
		Log.d("", "LoadingDataManager getLoadingPicPath.....:" + location);
		CmdGetLoadingDataNew cmddata = getLoadingData();
		if(cmddata != null && cmddata.response != null && cmddata.response.result != null) {

		CmdGetLoadingDataNew.LoadingPic pic = null;
		Date startDate = null;
		Date endDate = null;
		String strPicSavedName = null;
		String strPicSavedPath = null;
		// Date-only pattern, so each date parses to midnight local time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < cmddata.response.result.size(); i++) {
			pic = cmddata.response.result.get(i);
			if (location != null && location.equals(pic.location)) {
				startDate = null;
				endDate = null;
				try {
					startDate = simpleDateFormat.parse(pic.startDate);
					endDate = simpleDateFormat.parse(pic.endDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (startDate != null) {
					if (System.currentTimeMillis() < startDate.getTime()) {
						// A future start returns null for the whole lookup; later entries with the
						// same location are not tried.
						return null;
					}
				}
				if (endDate != null) {
					// One day in milliseconds (86,400,000) is added, so the picture still shows
					// for the whole end day.
					if (System.currentTimeMillis() >= (endDate.getTime() + 24 * 60 * 60 * 1000)) { 
						return null;
					}
				}
				// 开始时间和结束时间都可用，那么判断图是否存在，存在则返回路径
				strPicSavedName = getLoadingPicName(pic.picUrl.get(0));
				if (!TextUtils.isEmpty(strPicSavedName)) {
					strPicSavedPath = getLoadingPicSavePath() + strPicSavedName;
					File filePic = new File(strPicSavedPath);
					if (filePic.exists()) {
						Log.d("", "LoadingDataManager Path.....:" + strPicSavedPath);
						return strPicSavedPath;
					}
				}
			}
		}
	}
		return null;
	}

	/**
	 * 返回保存的路径
	 * 
	 * @return
	 */
	private String getLoadingPicSavePath() {
		// A resource path without "sdcard" is taken as relative to external storage, e.g.
		// "/imusic/loading" becomes the external directory plus "/imusic/loading/".
		String path = context.getString(R.string.loading_pic);
        if(!path.contains("sdcard"))
            path = Environment.getExternalStorageDirectory() + path;

        if(!path.endsWith("/")) {
            path += "/";
        }
		return path;
	}

	/**
	 * 得到图片名
	 * 
	 * @param strUrl
	 * @return
	 */
	private String getLoadingPicName(String strUrl) {
		return HttpDownloader.getCacheName(strUrl);
	}

	/**
	 * 得到最新图片，并存入本地
	 * 
	 * @param picUrl
	 *            图片URL
	 * @param location
	 *            位置
	 * @param id
	 *            Id
	 */
	private void getNewLoadPic(String picUrl, final String location, final long id) {
		// With no URL nothing is downloaded and no id is saved, so the location stays unmatched on
		// the next check.
		if (TextUtils.isEmpty(picUrl)) {
			Log.d("", "LoadingDataManager, could not get new loading picture form net ,this param is null");
			return;
		}
		Log.d("LoadingDataManager", "LoadingDataManager getNewLoadPic location.id....:" + location + id);
		String strLoadingPicFile = getLoadingPicSavePath() + getLoadingPicName(picUrl);
		HttpDownloader.asyncDownLoadInList(context, picUrl, strLoadingPicFile, new HttpDownloader.DownFileListener(context) {

			@Override
			public boolean onProgress(String url, long total, long current) {
				return false;
			}

			@Override
			public void onFinished(String url, String target) {
				// The id is saved only on success; onError stores nothing.
				savePicId$Location(location, id);
			}

			@Override
			public void onError(String url, String target) {

			}
		});
	}

	/**
	 * 保存ID$location
	 * 
	 * @param location
	 * @param id
	 */
	private void savePicId$Location(String location, long id) {
		try {
			SharedPreferences.Editor sharedata = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit();
			// The id is stored as a decimal string so it can be compared with pic.id.toString().
			sharedata.putString(location, "" + id);
			sharedata.commit();
			Log.d("", "LoadingDataManager saveLoadingData...commit:" + location + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得id保存在执行位置的图片
	 * 
	 * @param location
	 *            位置
	 * @return ID
	 */
	public String getPicId$Location(String location) {
		String s = null;
		try {
			s = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).getString(location, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when nothing is stored for the location, which checkLoadingData treats as a new
		// picture.
		return s;
	}

	/**
	 * 判断图片是否存在
	 * 
	 * @param url
	 *            URL
	 * @return
	 */
	private boolean isPicExit(String url) {
		String strPicSavedName = getLoadingPicName(url);
		String strPicSavedPath = null;
		if (!TextUtils.isEmpty(strPicSavedName)) {
			strPicSavedPath = getLoadingPicSavePath() + strPicSavedName;
			File filePic = new File(strPicSavedPath);
			if (filePic.exists()) {
				return true;
			}
		}
		return false;
	}

}
