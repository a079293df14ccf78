package com.telmerex.imusic.service;

import android.os.Handler;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.net.imusic.CmdGetRing;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reaches the download manager and context through the DownloadBitRateHandler that created it.
 */
class DownloadBitRateCallback implements DialogManager.LocalCallInterface{
	DownloadBitRateCallback(DownloadBitRateHandler bitRateHandler,
			DownloadInfo info, CmdGetRing getRing, Handler handler2) {
		this.bitRateHandler = bitRateHandler;
		this.info =info;
		this.getRing = getRing;
		handler = handler2;
	}

	/** 外部类 */
	final DownloadBitRateHandler bitRateHandler;

	/** 参数 */
	private final DownloadInfo info;
	private final CmdGetRing getRing;

	/** handler，从构造方法传入 */
	private final Handler handler;

	@Override
	public void onFailed() {
	}

	@Override
	public void onFinished(String buttonJson) {
		// replace removes the prefix wherever it occurs, not only at the start.
		String s = buttonJson.replace("msg://", "");
		try {
			JSONObject urlJson = new JSONObject(s);
			if (urlJson.getString("type").equals("download")) {
				info.downloadUrl  = urlJson.getString("url");
				// A missing bit becomes 0, so any listed entry of the same resID with a positive
				// bit counts as higher quality.
				info.bit = JSONUtil.getInt(urlJson,"bit",0);
				// getDownloadList must return non-null, after which the loop reads the manager's
				// downloadList field directly; entries in state 3 get the "already local" toast,
				// others the "already queued" toast.
				if (bitRateHandler.downloadManager.getDownloadList(bitRateHandler.context) != null) {
					for (int i = 0; i < bitRateHandler.downloadManager.downloadList.size(); i++) {
						DownloadInfo mInfo = bitRateHandler.downloadManager.downloadList.get(i);
						if (mInfo.resID == info.resID && mInfo.bit > 0 && mInfo.bit > info.bit) {
							if (mInfo.state == 3) {
								AppUtils.showToast(bitRateHandler.context, "本地已存在更高品质歌曲");
							}else {
								AppUtils.showToast(bitRateHandler.context, "下载列表中已存在更高品质");
							}
							return;
						}
					}
				}

				// contains and the loop below use DownloadInfo.equals, so a match may differ from
				// info in its fields.
				if (bitRateHandler.downloadManager.downloadList != null && bitRateHandler.downloadManager.downloadList.contains(info)) { // 当前列表有正在下载的歌曲
					DownloadInfo mInfo;
					for (Iterator iterator = bitRateHandler.downloadManager.downloadList.iterator(); iterator.hasNext();) {
						mInfo = (DownloadInfo) iterator.next();
						if (mInfo.equals(info)) {
							if (mInfo.state == 3) {
								File file = new File(mInfo.savePath);
								// A state 3 entry whose file is gone has its progress and state
								// reset to 0 and persisted by savePath; it is not sent to the
								// handler here.
								if (!file.exists()) { // 列表中的文件已被删除
									mInfo.downloadSize = 0;// 重置
									mInfo.percent = 0;
									mInfo.state = 0;
									new DefaultDAO(bitRateHandler.context).insertOrUpdate(mInfo, new String[]{"downloadSize", "state", "percent" }, "savePath=?", new String[] { mInfo.savePath });
								} else {
									AppUtils.showToast(bitRateHandler.context, "歌曲已存在，请到本地音乐中查看吧");
								}
							}else {
								AppUtils.showToast(bitRateHandler.context, "歌曲已添加到下载列表，请勿重复添加");
							}
							break;
						}
					}
				} else {

					String downPath = bitRateHandler.downloadManager.getMusicDownloadPath(bitRateHandler.context, info);
					// The download writes to a .dat path; the lyric and picture threads are
					// started for the same info alongside it.
					info.savePath = downPath + ".dat";

					bitRateHandler.downloadManager.new LyricSaveThread(bitRateHandler.context,info,getRing).start();
					bitRateHandler.downloadManager.new PicDownloadThread(bitRateHandler.context,info,getRing).start();

					//由于下载文件更改，需将已下载的文件删除
					String savedPath = downPath + ".mp3";
					// An earlier .mp3 at the same base path is deleted before the new download is
					// queued.
					if (FileUtil.fileExists(savedPath)) {
						FileUtil.deleteFile(savedPath);
						Log.d("imusic", "DownManager delete file before download HQ...");
					}
					handler.obtainMessage(0, info).sendToTarget();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
