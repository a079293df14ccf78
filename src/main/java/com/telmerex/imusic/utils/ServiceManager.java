/*
 * Holds the app's ring and color-ring (CRBT) actions behind one lazily created instance: deleting
 * local rings, setting default ringtones and default color rings, ordering color rings, handling a
 * tapped notification, and querying pay records and charge modes. Most methods show a confirm or
 * progress dialog through DialogManager, send a request through NetworkManager or the application
 * controller, and report back from the async callback with toasts and an optional Handler message.
 * The only instance state is the last order click time, shared by both color-ring order paths to
 * drop repeated taps. Setting a ringtone runs setDefaultRingImpl, then setDefaultRing, which
 * resolves an address, downloads a remote file, records the ring in the local database and applies
 * it.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.RingUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.CRBTInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.Notification;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.Ring;
import com.telmerex.imusic.service.InformationService;
import com.telmerex.net.Log;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingbox;
import com.telmerex.net.imusic.CmdReadNotify;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseLocal;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.OrderRingRequest;
import com.fenberen.musicplayer.communication.response.MusicTrackResponse;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.TrackModel;
import com.fenberen.musicplayer.ui.OpenHQPackageActivity;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogManager.IClickListener;
import com.fenberen.musicplayer.util.DialogManager.LocalCallInterface;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.TwoSimCardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceManager {

	/**
	 * Time in milliseconds of the last call to either color-ring order method; both read and
	 * overwrite it, so a tap on one path also blocks the other for a second.
	 */
	private long lastClickCTBTTime = 0;
	private static ServiceManager serviceManager = null;
	
	/**
	 * Creates the instance on first call and returns that same object afterwards, so the click
	 * time above is shared by every caller.
	 */
	public static ServiceManager getInstance(){
		if(null == serviceManager){
			serviceManager = new ServiceManager();
		}
		return serviceManager;
	}
	
	private ServiceManager(){
		
	}
	
	/**
	 * The network check runs first, and the only visible outcome is a short toast when the
	 * resource has no ID or its flag forbids color-ring listening.
	 */
	public void commendCrbt(final Activity context, final PlayModel playModel) {
		if (!NetUnits.checkNetworkState(context, 0)) {
			return;
		}

		if (context == null) {
			return;
		}

		if (playModel == null) {
			return;
		}

		long resID = playModel.resID;
		// resID 0 means the item has no server resource; allowCRBTListen returns true when the
		// flag is empty, so only a non-empty flag can block here.
		if (resID == 0 || !allowCRBTListen(playModel)) {
			Toast.makeText(context, "当前资源不支持彩铃推荐", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Like commendCrbt, but only resID 0 triggers the toast; isRing is not read in the shown body.
	 */
	public void commendRes(final Activity context, final PlayModel playModel, boolean isRing) {
		if (!NetUnits.checkNetworkState(context, 0)) {
			return;
		}

		if (context == null) {
			return;
		} 

		if (playModel == null) {
			return;
		}

		long resID = playModel.resID;
		if (resID == 0) {
			Toast.makeText(context, "当前资源不支持推荐", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passing null selection and arguments deletes every Notification row; the returned count only
	 * picks which debug line is logged.
	 */
	public void clearNotification(Context context) {
		long i = new DefaultDAO(context).delete(Notification.class, null, null);
		if (i > 0) {
			Log.debug(">>>>>My message clear successed！");
		} else {
			Log.debug(">>>>>My message clear failed！");
		}
	}
	
	/**
	 * Asks for confirmation and, on OK, removes the ring saved under playModel.downloadUrl from
	 * the app database and the media store, then restores a system default if needed; the handler
	 * gets what 1 when rows were deleted and 0 otherwise.
	 */
	public void delRingInfo(final Context context, final PlayModel playModel, final Handler handler) {
		// Captured before the dialog opens, so the reset of the default ringtone below reflects
		// the state when the dialog was shown, not when OK is pressed.
		final boolean isDefault = RingUtil.isDefault(context, playModel.downloadUrl);		
		DialogManager.showAlertDialog(context, "提示", RingUtil.isDefault(context, playModel.downloadUrl) ? "该振铃为默认振铃，确定删除？" : "是否要删除当前振铃？", "确定", new IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {
				// Rows are matched by path, so every Ring record with that file path is removed;
				// the later steps run only when at least one row went.
				final long delete = new DefaultDAO(context).delete(Ring.class, "path=?", new String[]{playModel.downloadUrl});
				if (delete > 0) {
					ContentValues mContentValues = new ContentValues();
					// Clears the IS_RINGTONE flag on the media store entry whose DATA column
					// equals the same path; the file itself is not touched here.
					mContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					int deleteRingDb = context.getContentResolver().update(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContentValues, MediaStore.MediaColumns.DATA + "=?", 
							new String[]{playModel.downloadUrl});
					LogUtil.d("imusic", "delete " + deleteRingDb + " ring");
					// Re-reads this path from the system database, then refreshes the in-memory
					// music info once that read posts its message back.
					MusicInfoManager.updateFromSystemDB(context, playModel.downloadUrl, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							MusicInfoManager.update(context);
						}
					});
					Toast.makeText(context, "振铃删除成功", Toast.LENGTH_SHORT).show();
					// If the deleted ring was the phone's default, the default ringtone is moved
					// to the first entry in RingtoneManager's list; when that list is empty the
					// default is left as it was.
					if (isDefault) {
						RingtoneManager mRingtoneManager = new RingtoneManager(context);
						Cursor cursor = mRingtoneManager.getCursor();
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								RingtoneManager.setActualDefaultRingtoneUri(
										context,
										RingtoneManager.TYPE_RINGTONE,
										mRingtoneManager.getRingtoneUri(0));
							}
							cursor.close();
						}
					}
				} else {
					Toast.makeText(context, "振铃删除失败", Toast.LENGTH_SHORT).show();
				}
				if(handler != null){
					// Here 1 means deleted and 0 means not; sendSetDefaultRingHandler uses the
					// opposite codes.
					handler.obtainMessage(delete > 0 ? 1 : 0).sendToTarget();
				}
				return true;
			}
		}, "取消", null);
	}

	// 判断资源是否能在线试听
	private boolean allowCRBTListen(PlayModel playModel) {
		// Defaults to allowed, so a model with no flag string is always treated as listenable.
		boolean allownCRBTListen = true;
		if (!TextUtils.isEmpty(playModel.flag)) {
			allownCRBTListen = playModel.allowCRBTListen();
		}

		return allownCRBTListen;
	}

	/**
	 * Same pattern as commendRes: after the network and null checks, only resID 0 has an effect, a
	 * toast; isRing is not read.
	 */
	public void presentRes(final Activity context, final PlayModel playModel,
			boolean isRing) {
		if (!NetUnits.checkNetworkState(context, 0)) {
			return;
		}

		if (context == null) {
			return;
		}

		if (playModel == null) {
			return;
		}

		long copyrightId = playModel.resID;
		if (copyrightId == 0) {
			AppUtils.showToast(context, " 当前资源不支持赠送");
		}

	}
	

	/**
	 * Convenience overloads that order the model's resource with a progress dialog
	 * (autoCloseSecond 0), no system flag, no call-back interface and a fixed or given source tag.
	 */
	public void purchaseCRBT(final Context context,
			final PlayModel playModel) {
		purchaseCRBTLocal(context,playModel.resID,playModel.parentId,true, false, 0, null, "SongList");
	}
	
	public void purchaseCRBT(final Activity activity, final PlayModel playModel,
			String source) {
		purchaseCRBTLocal(activity,playModel.resID,playModel.parentId,true, false, 0, null, source);
	}
	
	/**
	 * Keeps the older signature; isSys is forced to false and the source tag to "SongList".
	 */
	public void purchaseCRBTLocal(final Context context, final long resId,final long parentId,final boolean showToast,
			final int autoCloseSecond, final LocalCallInterface localCall) {
		purchaseCRBTLocal(context,resId,parentId,showToast, false, autoCloseSecond, localCall, "SongList");
	}
	
	/**
	 * Orders a color ring through the application controller using a prepared request; it shares
	 * the one-second tap filter and the progress dialog rule with purchaseCRBTLocal.
	 */
	public void purchaseCRBTLocalByXC(final Context context,final OrderRingRequest mOrderRingRequest,final boolean showToast,final boolean isSys,final int autoCloseSecond, 
			final LocalCallInterface localCall, String source) {
    	
    	// A call within 1000 ms of the previous one is dropped but still resets the clock, so
    	// steady tapping stays blocked: calls at 0, 500 and 1200 ms leave only the first through
    	// (1200 − 500 = 700), while one at 2300 ms runs again.
    	if(System.currentTimeMillis() - lastClickCTBTTime < 1000){
    		lastClickCTBTTime = System.currentTimeMillis();
    	}else{
    		lastClickCTBTTime = System.currentTimeMillis();
    		
    		if (!NetUnits.checkNetworkState(context, 0)) {
    			return;
    		}
    		
    		// toneId must parse as a positive integer; a non-numeric string makes Integer.parseInt
    		// throw NumberFormatException out of this method, after the click time was already
    		// updated.
    		if(Integer.parseInt(mOrderRingRequest.toneId) <= 0){
    			AppUtils.showToast(context, "该资源不支持彩铃订购！");
    		}else{
				final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
				// autoCloseSecond 0 selects the interactive mode with a progress dialog; any other
				// value shows none.
				if (autoCloseSecond == 0) {
					String text = "正在加载彩铃数据,请您稍等...";
					localProgressFlag.set(DialogManager.showProgressDialog(
							context, text, localCall));
				}
				
				ImusicApplication.getInstance().getController().OrderColourRing(mOrderRingRequest, new OnHttpPostListener() {
					
					@Override
					public void onHttpRespondContent(int what, int code, String content) {
						
					}
					
					@Override
					public void onException(int what, Exception ex) {
					}
				});
    		}

    	}
    }
	/**
	 * Main color-ring order path: filter repeated taps, check the network, reject resId 0 or
	 * below, then send CmdCrPurchaseLocal and show the server result in a local dialog that may
	 * close itself after autoCloseSecond seconds.
	 */
	public void purchaseCRBTLocal(final Context context, final long resId,final long parentId,final boolean showToast,final boolean isSys,
			final int autoCloseSecond, final LocalCallInterface localCall, String source) {
    	
    	// Same one-second filter as purchaseCRBTLocalByXC, on the same field.
    	if(System.currentTimeMillis() - lastClickCTBTTime < 1000){
    		lastClickCTBTTime = System.currentTimeMillis();
    	}else{
    		lastClickCTBTTime = System.currentTimeMillis();
    		
    		if (!NetUnits.checkNetworkState(context, 0)) {
    			return;
    		}
    		
    		if(resId <= 0){
    			AppUtils.showToast(context, "该资源不支持彩铃订购！");
    		}else{
    			
    			final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
				if (autoCloseSecond == 0) {
					String text = "正在加载彩铃数据,请您稍等...";
					localProgressFlag.set(DialogManager.showProgressDialog(
							context, text, localCall));
				}
    			// resId, parentId and source travel with the request; the source tag tells the
    			// server which screen started the order.
    			CmdCrPurchaseLocal crPurchaseLocal = new CmdCrPurchaseLocal();
    			crPurchaseLocal.request.resId = resId;
    			crPurchaseLocal.request.parentId = parentId;
    			crPurchaseLocal.request.source = source;
				// Holds the key DialogManager returns for the result dialog so the delayed handler
				// can close exactly that dialog later.
				final AtomicReference<String> localDialogFlag = new AtomicReference<String>();
				
				NetworkManager nm = NetworkManager.getInstance();
				nm.connector(context, crPurchaseLocal, new QuietHandler(context) {
					@Override
					protected void networkEnd(Object resObj) {
						
						// In interactive mode, a progress dialog that is no longer showing means
						// the user dismissed the wait, so the late response is ignored and no
						// result dialog appears.
						if ((autoCloseSecond == 0 && !DialogManager.isProgressShowing(localProgressFlag.get()))) {
							return;
						}
						
						CmdCrPurchaseLocal crPurchaseLocal = (CmdCrPurchaseLocal) resObj;

						// Shows the server's result in a local dialog; isSys and localCall are
						// forwarded so the dialog can call back into the caller.
						localDialogFlag.set(DialogManager.showLocalDialog(context, crPurchaseLocal.response.result, false, isSys, localCall));				

						// With a positive autoCloseSecond, the result dialog is closed after that
						// many seconds unless it is already gone or the "controllerClicked"
						// preference under "imusic" is true.
						if (autoCloseSecond > 0) {
							final Handler handler = new Handler(Looper.getMainLooper()) {
								public void handleMessage(Message msg) {
									// 到时自动关闭弹框，用户已操作过则不关闭
									if(!TextUtils.isEmpty(localDialogFlag.get()) && !SharedPreferencesUtil.getBooleanConfig(context, "imusic", "controllerClicked",false)){										
										// Clears the stored key after closing so a second message
										// cannot try to close the same dialog again.
										DialogManager.closeDialog(localDialogFlag
												.get());	
										
										localDialogFlag.set(null);										
									}
								};
							};
							// The delay is seconds times 1000, e.g. autoCloseSecond 5 posts after
							// 5000 ms on the main looper.
							handler.sendEmptyMessageDelayed(0, autoCloseSecond * 1000);
						}
						// Closed last in both modes; in auto mode the stored key is null because
						// no progress dialog was opened.
						DialogManager.closeDialog(localProgressFlag.get());
					}
					
					@Override
					public void networkError(Object resObj, String result, String info) {
						try {
							// Same dismissed-progress check as networkEnd, so a cancelled wait
							// shows no error either.
							if(autoCloseSecond == 0 && !DialogManager.isProgressShowing(localProgressFlag.get())){
								return;
							}
							CmdCrPurchaseLocal crPurchaseLocal = (CmdCrPurchaseLocal)resObj;
							localDialogFlag.set(DialogManager.showLocalDialog(context, crPurchaseLocal.response.result, false, isSys, localCall));	
						}catch (Exception e) {
							e.printStackTrace();
							AppUtils.showToast(context,TextUtils.isEmpty(info)?"联网失败":info);
						}
						DialogManager.closeDialog(localProgressFlag.get());
					}
				});
    		}
    	}
    }
	
	/**
	 * Auto-close variants of the order call used from the playing popup; autoCloseSecond 0 still
	 * gives the progress dialog mode.
	 */
	public void purchaseCRBTAuto(final Activity context, final PlayModel playModel,
			boolean showToast, int autoCloseSecond) {
		purchaseCRBTLocal(context,playModel.resID,playModel.parentId, showToast,false,autoCloseSecond, null, "PlayingPopup");
	}
	
	public void purchaseCRBTAuto(final Activity context, final PlayModel playModel,
			boolean showToast, int autoCloseSecond, LocalCallInterface localCall) {
		purchaseCRBTLocal(context,playModel.resID,playModel.parentId, showToast,false,autoCloseSecond, localCall, "PlayingPopup");
	}
	
	/**
	 * Marks a tapped notification as read locally and on the server, builds a PlayModel from it,
	 * and then chooses a music type or extra action by notify.kind.
	 */
	public void replyNotification(final Context context, final Notification notify) {
		if (notify == null || context == null) {
			return;
		}

		// Already-read notifications skip both the database write and the server call, so each is
		// reported at most once per unread state.
		if (!notify.isRead) {
			notify.isRead = true;
			new DefaultDAO(context).updateByPrimaryKey(notify);
			if (notify.notificationId > 0) {
				CmdReadNotify cmdReadNotify = new CmdReadNotify();
				cmdReadNotify.request.id = String.valueOf(notify.notificationId);
				NetworkManager nm = NetworkManager.getInstance();
				// Passing a null handler makes this a fire-and-forget report; its result is not
				// looked at.
				nm.connector(context, cmdReadNotify, null);
			}
		}

		// isPlaying is set so the model starts as the current item; musicType is filled in by the
		// switch below.
		PlayModel playModel = new PlayModel();
		playModel.resID = notify.resID;
		playModel.type = notify.type;
		playModel.isPlaying = true;
		playModel.musicName = notify.resName;
		playModel.musicUrl = notify.url;

		// Kinds map to musicType as follows: 1 and 4 give 2, 2 and 5 give 3, 3, 6 and 8 give 0; 9
		// and 10 fetch a ring box; any other kind leaves musicType at its default.
		switch (notify.kind) {
		case 9:
		case 10:
			// For ring box kinds the server is asked for the box's contents by resource ID, and
			// each color ring in the answer becomes a PlayModel.
			CmdGetRingbox rboxCmd = new CmdGetRingbox();
			rboxCmd.request.resId = playModel.resID;
			NetworkManager nm = NetworkManager.getInstance();
			nm.connector(context, rboxCmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object cmdObj) {
					if (cmdObj instanceof CmdGetRingbox) {
						CmdGetRingbox cmdQry = (CmdGetRingbox) cmdObj;
						RingBox ringBox = cmdQry.response.result;
						// A null box, a box marked not usable, or a missing list all leave the
						// branch empty, so nothing is built.
						if (ringBox == null || !ringBox.canUse || ringBox.colorRingList == null) { // 不可用
						} else {
							List<PlayModel> modelList = new ArrayList<PlayModel>();
							for (ColorRing colourRing : ringBox.colorRingList) {
								PlayModel playModel = new PlayModel();
								playModel.resID = colourRing.resId;
								playModel.type = colourRing.resType;
								playModel.musicName = colourRing.resName;
								playModel.songerName = colourRing.singer;
								playModel.price = colourRing.price;
								playModel.musicType = 2;
								// Only the first model added gets isPlaying, so the list starts on
								// its first entry.
								if (modelList.isEmpty()) {
									playModel.isPlaying = true;
								}
								modelList.add(playModel);
							}
						}
					}
				}

				// Runs the default error handling and then shows the server's message when there
				// is one.
				protected void networkError(Object cmdObj, String result, String info) {
					super.networkError(cmdObj, result, info);
					if (!TextUtils.isEmpty(info))
						AppUtils.showToast(context, info);
				};
			});
			break;
		case 5:
			playModel.musicType = 3;
			break;
		case 6:
			playModel.musicType = 0;
			break;
		case 4:
			// Records the color ring in the local CRBTInfo table, then falls through to case 1
			// with no break, so musicType becomes 2.
			CRBTInfo info = new CRBTInfo();
			info.resID = notify.resID;
			info.type = notify.type;
			info.name = notify.resName;

			// Inserts or updates on the resID, name and type columns, matching an existing row by
			// resID, type and imsi.
			new DefaultDAO(context).insertOrUpdate(info, new String[]{"resID","name","type"}, "resID=? and type=? and imsi=?", new String[]{"resID","type","imsi"});
		case 1:
			playModel.musicType = 2;
			break;
		case 2:
			playModel.musicType = 3;
			break;
		case 3:
			playModel.musicType = 0;
			break;
		case 8:
			playModel.musicType = 0;
			break;
		}

	}
	
	/**
	 * Asks the user to confirm and then tells the server to make this color ring the default; only
	 * models with musicType 2 are accepted, and others return silently.
	 */
	public void setDefaultCRBT(final Activity activity,final PlayModel playModel,final Handler handler) {
		if (activity == null) {
			return;
		}
		
		if (playModel == null || playModel.musicType != 2) {
			return;
		}

		String text = "是否将当前%s设置为默认彩铃？";
		// Type 33 is worded as a music box and every other type as a color ring; a known name
		// below replaces this text entirely.
		if(playModel.type == 33){
			text = String.format(text,"音乐盒");
		}else{
			text = String.format(text,"彩铃");
		}
		String title = "提示";
		// The title becomes "name-singer" when both are known, else the name, else it stays the
		// generic prompt title.
		if(playModel.musicName != null){
			title = playModel.musicName;
			if(playModel.songerName != null){
				title += "-" + playModel.songerName;
				text = "是否将\"" + playModel.musicName + "-" + playModel.songerName + "\"设置为默认彩铃？";
			}else{
				text = "是否将\"" + playModel.musicName + "\"设置为默认彩铃？";		
			}
		}

		DialogManager.showAlertDialog(activity, title, text, "确定", new IClickListener() {

			public boolean click(Dialog dlg, View view) {
				// The request runs only after OK; cancel closes the dialog without a message to
				// the handler.
				NetworkManager.getInstance().cmdCrSetDefault(activity, playModel.resID, new QuietHandler(activity) {
					
					@Override
					protected void networkEnd(Object cmdObj) {
						if (cmdObj instanceof CmdCrSetDefault) {
							CmdCrSetDefault cmdQry = (CmdCrSetDefault) cmdObj;
							// When the response carries nextHtml nothing is shown and the handler
							// gets no message; the result is handled only when that field is
							// empty.
							if (TextUtils.isEmpty(cmdQry.response.nextHtml)) {
								String text = cmdQry.response.resInfo;
								if (TextUtils.isEmpty(text)) {
									// Server text wins; the fixed success or failure text is used
									// only when resInfo is empty, with resCode "0" meaning
									// success.
									text = "0".equals(cmdQry.response.resCode) ? "设置默认彩铃成功" : "设置默认彩铃失败";
								}
								AppUtils.showToast(activity, text);
								if ("0".equals(cmdQry.response.resCode)) {
									// A successful change starts InformationService with the
									// argument 1.
									InformationService.start(activity, 1);
								}
								
								if(handler != null){
									// Here 1 means success and 0 failure, the same as delRingInfo
									// and the opposite of sendSetDefaultRingHandler.
									handler.sendEmptyMessage("0".equals(cmdQry.response.resCode) ? 1 : 0);
								}
							}
						}
					}

					@Override
					protected void networkError(Object cmdObj, String result, String info) {
						// Network errors always send what 0 after toasting the server's info.
						AppUtils.showToast(activity, info);
						
						if(handler != null){
							handler.sendEmptyMessage(0);
						}
					}
				});
				return true;
			}
		}, "取消", null);
	}
	
	/**
	 * Asks the server for a downloadable MP3 address of model.resID and, once one is found, hands
	 * a fresh model with that address to RingAbilityUtil for the given ring type.
	 */
	private void queryDownUrl(final Context context, final PlayModel model, final Handler handler, final int type) {

		Map<String, String> params = new HashMap<String, String>();
		// The ID goes as text, e.g. resID 123 becomes "123"; format, addressType and bizType are
		// fixed request values.
		params.put("mdmcMusicId", model.resID + "" );
		params.put("format", "mp3");
		params.put("addressType", "2");
		params.put("bizType", "2");
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().getDwonLoadUrl(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if (code == 200) {
					MusicTrackResponse rsp = new MusicTrackResponse();
					// Work is done only when parsing does not return 255 or the code is not
					// "0000"; a non-200 HTTP code does nothing and sends no handler message.
					if (255 == JsonParser.parse(content, rsp)
							&& rsp.code.equals("0000")) {
					
					} else {
						PlayModel ringModel = new PlayModel();
						ringModel.musicName = model.musicName;
						ringModel.songerName = model.songerName;
						ringModel.resID = model.resID;
						if (rsp.modelList != null && rsp.modelList.size() > 0) {
							// Takes the last entry of the returned track list as the download
							// source.
							TrackModel ml = rsp.modelList.get(rsp.modelList.size() - 1);
							ringModel.downloadUrl = ml.sourceUrl;
						}
						// With no usable address the caller's handler is told of failure (what 1)
						// through sendSetDefaultRingHandler.
						if (TextUtils.isEmpty(ringModel.downloadUrl)) {
							AppUtils.showToastWarn(context, "振铃地址获取失败");
							sendSetDefaultRingHandler(handler, false);
						} else {
							RingAbilityUtil.setByTypeRing(ringModel, context, type);
						}
					}
				}
			}
			
			@Override
			public void onException(int what, Exception ex) {
				// A request exception only shows a toast; the handler receives no message on this
				// path.
				AppUtils.showToastWarn(context, "网络异常，请稍后重试");
			}
		});
	}

	/**
	 * Entry point for setting a ring: an incoming-call ringtone on a dual-SIM phone first asks
	 * which card, everything else goes straight to setDefaultRing.
	 */
	public void setDefaultRingImpl(final Context context, final PlayModel model, final Handler handler, final int type) {
		if (type == RingtoneManager.TYPE_RINGTONE && PhoneUtil.isDoubleTelephone(context)) {
			TwoSimCardDialog twoSimCardDialog = new TwoSimCardDialog(context, new TwoSimCardDialog.DialogCallBack() {
				
				@Override
				public void callBackOk(int cardPosition) {
					System.out.println("callBackOk");
					// Card 2 is passed on as ring type 5, which showSettingState reports as an
					// incoming-call ringtone; any other card keeps the original type.
					if (cardPosition == 2) {
						setDefaultRing(context, model, handler, 5);
					} else {
						setDefaultRing(context, model, handler, type);
					}
				}
				
				@Override
				public void callBackCancel() {
					// Cancelling the card choice only prints a line; the handler is not notified.
					System.out.println("callBackOk");
				}
			});
			twoSimCardDialog.show();
		} else {
			setDefaultRing(context, model, handler, type);
		}
	}

    /**
     * 设置默认振铃：地址为空时先获取地址，网络地址先下载，本地文件直接设置
     */
    public void setDefaultRing(final Context context, final PlayModel model,
                               final Handler handler, final int ringType) {
        // Null context or model returns silently without a handler message.
        if (context == null || model == null) {
            return;
        }
        
        // With no address yet, musicType decides how to get one; types other than 0 and 1 leave
        // the call without any result.
        if (TextUtils.isEmpty(model.downloadUrl)) {
        	// Type 1 uses its own play URL as the address; if that is empty too the handler is
        	// told of failure.
        	if (model.musicType == 1) {
				model.downloadUrl = model.musicUrl;
	        	if (TextUtils.isEmpty(model.downloadUrl)) {
					AppUtils.showToastWarn(context, "振铃地址获取失败");
					sendSetDefaultRingHandler(handler, false);
	        	} else {
	        		// Calls itself once more now that downloadUrl is set, so the remote or local
	        		// branch below handles it.
	        		setDefaultRing(context, model, handler, ringType);
	        	}
			} else if (model.musicType == 0) {
				// Type 0 asks the server for an address; that call continues the flow itself.
				queryDownUrl(context, model, handler, ringType);
			}
        } else {
    		// Remote addresses are downloaded first; the file name is built from the song so
    		// repeated settings reuse the same file.
    		if(URLUtil.isNetworkUrl(model.downloadUrl)){  // 网络地址，先下载
    		    String path = context.getResources().getString(R.string.ring_path);  //得到铃声下载路径
    			// The configured ring path uses the word "sdcard", which is replaced with the real
    			// external storage path.
    			path = path.replaceAll("sdcard", Environment.getExternalStorageDirectory().getPath());
    			// e.g. musicName "A/B" and singer "C" give "A_B_C.mp3" in the ring folder; a null
    			// singer turns into "null" in the name.
    			final String savePath = path + "/" + toFileNamePart(model.musicName) + "_" + toFileNamePart(model.songerName) + ".mp3";
    			// A file already on disk turns the model into a local one and recurses, reaching
    			// the local-file branch.
    			if(FileUtil.fileAvaliable(savePath)){ 
    			    // 已下载过，直接使用本地文件
    			    model.downloadUrl = savePath;
    			    setDefaultRing(context, model, handler, ringType);
    			}else{
    			    // Shows a download dialog and waits; any message posted to this main-looper
    			    // handler is taken as download finished.
    			    DialogManager.showDownloadDlg(context, model.musicName,
                            model.downloadUrl, savePath, true, new Handler(context.getMainLooper()) {
                                public void handleMessage(android.os.Message msg) {
                                    AppUtils.showToast(context, "振铃设置中...");
                                    saveRingInfo(context, model, savePath);
                                    // The ring is recorded in the database before being applied,
                                    // so the record exists even when the system setting fails.
                                    if (RingUtil.setDefaultRing(context,savePath, model, ringType)) {
                                        showSettingState(context,ringType);
                                        sendSetDefaultRingHandler(handler, true);
                                    } else {
                                        AppUtils.showToastWarn(context, "振铃设置失败");
                                        sendSetDefaultRingHandler(handler, false);
                                    }
                                };
                            });
    			}
    		}else if(FileUtil.fileExists(model.downloadUrl)){       // 本地文件，直接设置
                // The already-default branch is guarded by a local that is set to false, so the
                // flow always continues to the setting step.
                boolean isDefault = false;
                if (isDefault) {
                    AppUtils.showToast(context, "当前歌曲已设置为默认振铃，无需重复设置");
                    sendSetDefaultRingHandler(handler, false);
                } else {
                    AppUtils.showToast(context, "振铃设置中...");
                    // For free-flow users a host part of the address is swapped before it is saved
                    // and applied.
                    if(ZXUserUtil.isFreeFlowUser()){
                        //如果是免流用户
                        model.downloadUrl=model.downloadUrl.replace("cdn-a.example", "cdn-b.example:9495");
                    }
                    // Saves under the same path that is then applied, so the delete flow can later
                    // find the row by that path.
                    saveRingInfo(context, model, model.downloadUrl);
                    if (RingUtil.setDefaultRing(context, model.downloadUrl, model, ringType)) {
                        showSettingState(context,ringType);
                        sendSetDefaultRingHandler(handler, true);
                    } else {
                        AppUtils.showToastWarn(context, "振铃设置失败");
                        sendSetDefaultRingHandler(handler, false);
                    }
                }
            } else {
                // Neither a network URL nor an existing file, so the handler gets failure.
                AppUtils.showToastWarn(context, "振铃文件不存在");
                sendSetDefaultRingHandler(handler, false);
            }
        }            
    }

    /**
     * Replaces both slash kinds with underscores so song text cannot add folders; String.valueOf
     * turns a null name into "null" instead of throwing.
     */
    private static String toFileNamePart(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * Adds a Ring row with type 2 only when no row has this path yet, so setting the same file
     * twice leaves one record.
     */
    private void saveRingInfo(Context context, PlayModel playModel, String downloadUrl) {
    	DefaultDAO dao = new DefaultDAO(context);
		List<Ring> dbRingList = dao.queryToModel(Ring.class, true, "path=?", new String[]{downloadUrl}, null);
		if (dbRingList == null || dbRingList.size() == 0) {
	    	Ring ring = new Ring();
	    	ring.resID = playModel.resID;
	    	ring.type = 2;
	    	ring.musicName = playModel.musicName;
	    	ring.songerName = playModel.songerName;
	    	ring.path = downloadUrl;
    		dao.insert(ring);
		}
	}
    
    /**
     * Codes used by the ring setting flow: what 0 means success and what 1 failure; a null handler
     * is skipped.
     */
    private void sendSetDefaultRingHandler(Handler handler,boolean isSuccess) {
    	if(handler != null){
    		handler.obtainMessage(isSuccess ? 0 : 1).sendToTarget();
    	}
    }
	
	/**
	 * Toasts the success text for the ring type just set; types not listed show nothing.
	 */
	private void showSettingState(Context context, int ringType) {
        switch (ringType) {
        case RingtoneManager.TYPE_ALARM:
            // 闹钟铃声
            AppUtils.showToast(context,"闹钟铃声设置成功");
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            // 通知铃声
            AppUtils.showToast(context,"通知铃声设置成功");
            break;
        case RingtoneManager.TYPE_RINGTONE:
        // Type 5 is the second card's incoming-call ring chosen in setDefaultRingImpl.
        case 5:
            // 来电铃声（含第二张卡）
            AppUtils.showToast(context,"来电铃声设置成功");
            break;
        }
	}

	/**
	 * A null context returns silently, while a null model is reported with a toast; the progress
	 * dialog is shown only when showProgressBar is true.
	 */
	public void purchaseListenResource(final Context context, final PlayModel playModel, final int downloadType, final int purchaseType, boolean showProgressBar) {
		if(context == null){
			return;
		}
		if(playModel == null){
			AppUtils.showToast(context, "请求资源为空");
			return;
		}
		
		final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
		if(showProgressBar){
			localProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
		}
		
		final AtomicReference<String> localDialogFlag = new AtomicReference<String>();
	}
	
	/**
	 * Queries the server's pay records for the given product IDs and sends the result to the
	 * handler: what 1 with a List of PayRecord, 0 when the list is missing or empty, and -1 on any
	 * failure.
	 */
	public void checkResRole(final Context context,final String ids,
			final boolean showProgressBar,final Handler handler,final int productType,final int orderNoType) {
		
		if(context == null){
			return;
		}

		final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
		if(showProgressBar){
			localProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
		}
		
		Map<String,String> params = new HashMap<String, String>();
		// If building the parameters throws, for example when the last user cannot be read, the
		// request is still sent with the fields set so far.
		try {
			params.put("productType", productType+"");
			params.put("productId", ids+"");
			params.put("orderNoType", orderNoType+"");
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			params.put("portal", Constants.PORTAL);
			params.put("channelId", Constants.CHANNEL);
			params.put("orderType", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImusicApplication.getInstance().getController().QueryPayRcord(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// The progress dialog is closed before any branch, so it goes away on every
				// response.
				DialogManager.closeDialog(localProgressFlag.get());
				if (code != 200) {
					if(handler != null){
						handler.sendEmptyMessage(-1);
					}
					return;
				} else {
					try {
						// A result that JsonParser does not consider successful sends -1, the same
						// as an HTTP or parse error.
						if (JsonParser.isSuccessResult(content)) {
							JSONObject jsonObject = new JSONObject(content);
							JSONArray payRecordList = jsonObject.optJSONArray("payRecordList");
							System.out.println("payRecordList" + payRecordList);
							List<PayRecord> list = new ArrayList<PayRecord>();
							if (payRecordList != null && payRecordList.length() > 0) {
								for (int i = 0; i < payRecordList.length(); i++) {
									
									JSONObject payRecordJS = (JSONObject) payRecordList.get(i);
									
									PayRecord mPayRecord = new PayRecord();
									mPayRecord.mobile = payRecordJS.optString("mobile");
									mPayRecord.orderNo = payRecordJS.optString("orderNo");
									mPayRecord.orderNoType = payRecordJS.optString("orderNoType");
									mPayRecord.productId = payRecordJS.optString("productId");
									mPayRecord.productType = payRecordJS.optString("productType");
									mPayRecord.orderTime = payRecordJS.optString("orderTime");
									mPayRecord.productName = payRecordJS.optString("productName");
									mPayRecord.singerName = payRecordJS.optString("singerName");
									mPayRecord.orderType = payRecordJS.optString("orderType");
									mPayRecord.updateTime = payRecordJS.optString("updateTime");
									list.add(mPayRecord);
								}
								if(handler != null){
									// Every record field is copied as a string with optString, so
									// a missing field becomes an empty string rather than an
									// error.
									handler.obtainMessage(1, list).sendToTarget();
								}
							}else{
								if(handler != null){
									// 0 separates "no records" from the -1 error code.
									handler.sendEmptyMessage(0);
								}
							}
						}else{
							if(handler != null){
								handler.sendEmptyMessage(-1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(handler != null){
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}
			
			@Override
			public void onException(int what, Exception ex) {
				DialogManager.closeDialog(localProgressFlag.get());
				if(handler != null){
					handler.sendEmptyMessage(-1);
				}
			}
		});
	}

	/**
	 * Reads the user's charge modes from the server and starts the matching purchase flow for the
	 * high-definition package chosen by its paid name.
	 */
	public void purchasDX(final Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryChargeMode(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(final int what, int code, String content) {

				if (code != 200) {
					AppUtils.showToast(context, "请您稍后再试");
					return;
				} else {
					try {
						if (JsonParser.isSuccessResult(content)) {
							JSONObject jsonObject = new JSONObject(content);
							String paidId = "";
							String productId = "";
							String appId = "";
							String paidKey = "";
							String productName = "";
							int chargeModeType = 0;
							JSONArray clientFeeInfoArr = jsonObject.optJSONArray("clientFeeInfoList");
							if (clientFeeInfoArr != null && clientFeeInfoArr.length() > 0) {
								// The loop runs from 1 to length and reads index i − 1, covering
								// each entry once; when several names match, the last match wins.
								for (int i = 1; i <= clientFeeInfoArr.length(); i++) {
									JSONObject clientFeeInfoJS = (JSONObject) clientFeeInfoArr.get(i - 1);

									String paidName = clientFeeInfoJS.optString("paidName");
									if (paidName != null && paidName.contains("乐享高清")) {
										paidId = clientFeeInfoJS.optString("paidId");
										productId = clientFeeInfoJS.optString("productId");
										appId = clientFeeInfoJS.optString("appId");
										paidKey = clientFeeInfoJS.optString("paidKey");
										productName = clientFeeInfoJS.optString("productName");
										chargeModeType = clientFeeInfoJS.optInt("chargeModeType");
									}
								}
							}
							
							// 1 hands paidId to the month pay flow, but only when the context is a
							// BaseActivity; 2 opens the package screen with productId; 3 asks
							// first; 0, with no match, does nothing.
							if (chargeModeType==1) {
								if (context instanceof BaseActivity) {
									((BaseActivity) context).onMonthPay(paidId);
								}
							} else if (chargeModeType == 2) {
								Intent intent = new Intent(context, OpenHQPackageActivity.class);
								intent.putExtra("productId", productId);
								context.startActivity(intent);
							} else if (chargeModeType == 3) {
							
								// On OK the fixed product constant is ordered for the current
								// user's number; cancel does nothing.
								DialogUtil.showDialog(context, "高品质音乐包","开通高品质音乐包，切换任意歌曲品质下载。", "资费：10元/每月", new CommonTextDialog.DialogCallBack() {
									
									@Override
									public void callBackOk() {
										ImusicApplication.getInstance().orderProduct(context, ZXUserUtil.getLastUser().getPhone(), Constants.PRODUCTID);
									}
									
									@Override
									public void callBackCancel() {
										
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onException(int what, Exception ex) {
				AppUtils.showToast(context, "请您稍后再试");
			}
		});
	}

	/**
	 * Same flow as purchasDX, but it picks the entry whose paid name contains the free-traffic
	 * text and handles only charge modes 1 and 2.
	 */
	public void purchaseFreeFlow(final Context context) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryChargeMode(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(final int what, int code, String content) {

				if (code != 200) {
					AppUtils.showToast(context, "请您稍后再试");
				} else {
					try {
						if (JsonParser.isSuccessResult(content)) {
							JSONObject jsonObject = new JSONObject(content);
							String paidId = "";
							String productId = "";
							String appId = "";
							String paidKey = "";
							String productName = "";
							int chargeModeType = 0;
							JSONArray clientFeeInfoArr=jsonObject.optJSONArray("clientFeeInfoList");
							if (clientFeeInfoArr != null && clientFeeInfoArr.length() > 0) {
								for (int i = 1; i <= clientFeeInfoArr.length(); i++) {
									JSONObject clientFeeInfoJS = (JSONObject) clientFeeInfoArr.get(i - 1);

									String paidName = clientFeeInfoJS.optString("paidName");
									// As in purchasDX, a later matching entry overwrites the
									// fields of an earlier one.
									if (paidName != null && paidName.contains("免流量")) {
										paidId = clientFeeInfoJS.optString("paidId");
										productId = clientFeeInfoJS.optString("productId");
										appId = clientFeeInfoJS.optString("appId");
										paidKey = clientFeeInfoJS.optString("paidKey");
										productName = clientFeeInfoJS.optString("productName");
										chargeModeType = clientFeeInfoJS.optInt("chargeModeType");
									}
								}
							}
							
							// Modes other than 1 and 2 show nothing, including 0 when no entry
							// matched.
							if (chargeModeType==1) {
								if (context instanceof BaseActivity) {
									((BaseActivity) context).onMonthPay(paidId);
								}
							} else if (chargeModeType == 2) {
								Intent intent = new Intent(context, OpenHQPackageActivity.class);
								intent.putExtra("productId", productId);
								context.startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onException(int what, Exception ex) {
				AppUtils.showToast(context, "请您稍后再试");
			}
		});
	}
}
