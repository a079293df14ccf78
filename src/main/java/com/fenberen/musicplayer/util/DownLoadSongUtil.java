/*
 * Runs a song download from a PlayModel, deciding whether it may start at once, needs a server
 * permission check, or needs a purchase first. download() is the entry point: a model without a
 * trackId is first resolved by searchPlayModelId, and downloadImp then picks the path. Paid
 * downloads go through checkResRole, whose Handler either starts the download (code 1) or shows
 * the purchase dialog (0 or -1). The dialog's buttons start PaySongActivity with request code 144
 * or PurchaseActivity with 143. A musicType other than 0 is treated as a local song and only gets
 * a toast.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.CrbtInfo;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.view.PurchaseDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadSongUtil {

	/**
	 * Builds a DownloadInfo from the model and hands both to DownloadManager with needSubscribe 0,
	 * after setting the model's type to 1.
	 */
	private static void downLoadSong(Activity mContext, PlayModel playModel) {
		if (playModel.musicType == 0) {
			DownloadInfo info = new DownloadInfo();
			info.musicName = playModel.musicName;
			if (!TextUtils.isEmpty(playModel.songerName)) {
				info.artist = playModel.songerName;
			}
			info.resID = playModel.resID;
			// Free-flow users get the download URL rewritten by PlayUtil; everyone else uses the
			// model's URL as is.
			if (ZXUserUtil.isFreeFlowUser()) {
				info.downloadUrl = PlayUtil
						.getFreeFlowDownUrl(playModel.downloadUrl);
			} else {
				info.downloadUrl = playModel.downloadUrl;
			}
			info.parentId = playModel.parentId;
			info.contentId = playModel.contentId;
			info.needSubscribe = 0;
			playModel.type = 1;
			DownloadManager.getInstance().download(mContext, info, playModel);
		} else {
			AppUtils.showToast(mContext, "本地歌曲无需下载");
		}
	}

	/**
	 * 验证下载的歌曲是否需要订购
	 */
	static void checkIsPayDownSong(final Activity mContext,
			final PlayModel playModel) {
		
		// Asks the service whether this trackId may be downloaded; the answer comes back as
		// msg.what on the Handler below.
		ServiceManager.getInstance().checkResRole(mContext,
				playModel.trackId, true, new Handler() {
					// The no-argument Handler uses the calling thread's Looper, so this method
					// must be called from a thread that has one, such as the UI thread.
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Code 1 means the download is allowed. This path builds the same
						// DownloadInfo as downLoadSong but never applies the free-flow URL.
						case 1:
							if (playModel.musicType == 0) {
								DownloadInfo info = new DownloadInfo();
								info.musicName = playModel.musicName;
								if (!TextUtils.isEmpty(playModel.songerName)) {
									info.artist = playModel.songerName;
								}
								info.resID = playModel.resID;
								info.downloadUrl = playModel.downloadUrl;
								info.parentId = playModel.parentId;
								info.contentId = playModel.contentId;
								info.needSubscribe = 0;
								// Non-HQ users get hasCheckIsPay set to 1; this line reads the
								// last user and expects one to exist.
								if(!ZXUserUtil.getLastUser().isHQuser()){
                                    info.hasCheckIsPay = 1;
                                }
								playModel.type = 1;
								DownloadManager.getInstance().download(mContext, info,
										playModel);
							} else {
								AppUtils.showToast(mContext, "本地歌曲无需下载");
							}
							break;
						// Codes 0 and -1 both mean no right to download, so the purchase dialog is
						// offered.
						case 0:
						case -1:
							DialogUtil.showPurchaseDialog(mContext,
									playModel, new PurchaseDialog.DialogCallBack() {

										@Override
										public void callBackSong(
												String purchase) {
											// Single-song purchase: song name, singer, price and
											// both ids go to PaySongActivity with payType 1.
											if(mContext != null) {  
												Intent intent = new Intent(
														mContext,
														com.fenberen.musicplayer.ui.PaySongActivity.class);
												intent.putExtra("payType", 1);
												intent.putExtra("songName",
														playModel.musicName);
												intent.putExtra("singerName",
														playModel.songerName);
												intent.putExtra("price",
														playModel.trackPrice);
												intent.putExtra("resId",
														playModel.resID);
												intent.putExtra("trackId",
														playModel.trackId);
												// The caller tells the single-song payment result
												// apart by request code 144.
												mContext.startActivityForResult(intent, 144);
											}
										}

										@Override
										public void callBackMonth() {
											Intent payIntent = new Intent(
													mContext,
													PurchaseActivity.class);  
											// The monthly purchase uses request code 143.
											mContext.startActivityForResult(payIntent, 143);
										}
									}, "2");
							break;
						// Any other result code is ignored.
						default:
							break;
						}
					}

				}, 1, 1);
	}

	/**
	 * 具体下载实现
	 */
	static void downloadImp(final Activity mContext, final PlayModel playModel) {
		
		// Downloads that need no payment skip every check.
		if (!playModel.isDownPay()) {
			// 无资源验证 直接下载
			downLoadSong(mContext,playModel);
			return;
		}

		// A logged-out user asking for a paid download gets the purchase dialog straight away,
		// with no server check.
		if (!ZXUserUtil.isLogin() && playModel.isDownPay()) {
			DialogUtil.showPurchaseDialog(mContext,
					playModel, new PurchaseDialog.DialogCallBack() {

						@Override
						public void callBackSong(
								String purchase) {
							if(mContext != null) {
								Intent intent = new Intent(
										mContext,
										com.fenberen.musicplayer.ui.PaySongActivity.class);
								intent.putExtra("payType", 1);
								intent.putExtra("songName",
										playModel.musicName);
								intent.putExtra("singerName",
										playModel.songerName);
								intent.putExtra("price",
										playModel.trackPrice);
								intent.putExtra("resId",
										playModel.resID);
								intent.putExtra("trackId",
										playModel.trackId);
								mContext.startActivityForResult(intent, 144);
							}
						}

						@Override
						public void callBackMonth() {
							Intent payIntent = new Intent(
									mContext,
									PurchaseActivity.class);
							mContext.startActivityForResult(payIntent, 143);
						}
					}, "2");
			return;
		}
		// 乐享会员验证
		if (ZXUserUtil.getLastUser().isHQuser()) {
			//如果是乐享会员验证下载包月，不需要验证 是否包月
			if(playModel.isVipListenFree()) {
				downLoadSong(mContext, playModel);
				return;
			}
			checkIsPayDownSong(mContext,playModel);
			return;
		}
		// 非乐享会员验证
		if (playModel.isDownPay()) {
			checkIsPayDownSong(mContext,playModel);
			return;
		}
		//非会员，非付费 不验证，直接下载
		if (playModel.musicType == 0) {
			DownloadInfo info = new DownloadInfo();
			info.musicName = playModel.musicName;
			if (!TextUtils.isEmpty(playModel.songerName)) {
				info.artist = playModel.songerName;
			}
			info.resID = playModel.resID;
			info.downloadUrl = playModel.downloadUrl;
			info.parentId = playModel.parentId;
			info.contentId = playModel.contentId;
			info.needSubscribe = 0;
			playModel.type = 1;
			DownloadManager.getInstance().download(mContext, info, playModel);
		} else {
			AppUtils.showToast(mContext, "本地歌曲无需下载");
		}
		return;
	}

	public static void download(final Activity mContext,
			final PlayModel playModel) {
		// A null model shows the "no song, try online music" toast and stops.
		if (playModel == null) {
			AppUtils.showToast(mContext, "暂无歌曲，去在线音乐找找");
			return;
		}
		//没有资源id先根据name和id去获取
		if (TextUtils.isEmpty(playModel.trackId)) {
			// 如果id为null，那么就根据音乐的名字去查询资源ID
			searchPlayModelId(mContext, playModel,
					new PlayListMenuUtil.ActionCallBack() {

						@Override
						public void excuteNoResource(String text) {
							AppUtils.showToast(
									mContext, "无法下载此资源，请尝试下载其它歌曲！");
						}

						@Override
						public void excuteHasResource(CrbtInfo info) {
							downloadImp(mContext, playModel);
						}
					});
		} else {
			//直接下载
			downloadImp(mContext, playModel);
		}
	}

	/**
	 * Looks up resID and trackId by contentId, singer name and song name, and writes them into the
	 * model before calling back.
	 */
	public static void searchPlayModelId(final Context mContext,
			final PlayModel playModel,
			final PlayListMenuUtil.ActionCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The round trip through UTF-8 bytes leaves the string unchanged, so the result is the
			// name URL-encoded as UTF-8. A null singer or song name throws here; the exception is
			// swallowed and the request is still sent without the fields that were not yet added.
			String mContent = URLEncoder.encode(new String(playModel.songerName.toString()
					.getBytes("UTF-8")), "UTF-8");
			String musicNameContent = URLEncoder.encode(new String(playModel.musicName.toString()
					.getBytes("UTF-8")), "UTF-8");
			params.put("contentId", playModel.contentId);
			params.put("singerName", mContent);
			params.put("songName", musicNameContent);
			params.put("bizType", "0");
			params.put("channelId", Constants.CHANNELID);
			params.put("portal", Constants.PORTAL);
		} catch (Exception e1) {

		}
		// The answer arrives in the listener below, and the callback is called from there.
		ImusicApplication.getInstance().getController()
		.queryResIdByContentId(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code,
					String content) {
				// 请求成功
				if (code == 200) {
					System.out.println("queryResIdByContentId："+content);
					try {
						if (JsonParser.isSuccessResult(content)) {
							JSONArray productinfoarray = new JSONObject(
									content)
							.getJSONArray("productInfoItemList");
							if (productinfoarray != null) {
								for (int i = 0; i < productinfoarray
										.length(); i++) {
									JSONObject o = (JSONObject) productinfoarray
											.get(i);
									// Only items with bizType 4 are used. When several match, the
									// last one's ids are kept.
									if(o.optInt("bizType") == 4) {
										playModel.resID = Long
												.parseLong(o
														.optString("mdmcMusicId"));
										playModel.trackId = o
												.optString("mdmcId");
									}
								}

								// The resource counts as found only when resID is non-zero and
								// trackId is non-empty. Because neither field is reset, values set
								// before the lookup also pass this check.
								if (playModel.resID != 0L
										&& !TextUtils
										.isEmpty(playModel.trackId)) {
									callback.excuteHasResource(null);
								} else {

									callback.excuteNoResource(null);
								}
							} else {
								// This branch shows a warning but calls neither callback method.
								AppUtils.showToastWarn(
										mContext, "该歌曲资源不支持试听");
							}
						} else {
							callback.excuteNoResource(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON error is reported as no resource.
						callback.excuteNoResource(null);
					}
				} else {
					AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
				}
			}

			@Override
			public void onException(int what, Exception e) {
				// A request exception is also reported as no resource.
				callback.excuteNoResource(null);
			}
		});

	};

}
