/*
 * Keeps the user's play history as OnlineResource rows whose parentId is GROUP_LISTEN_HISTORY,
 * stored through DefaultDAO. Adding upserts one row, then trims the history to the 50 newest rows
 * by saveDate. Deleting works by resId or song name, either locally or by first asking the server
 * and then removing the local row. Reads return the history newest first, as PlayModels or Rings.
 * Several methods start a new Thread per call and report through Handler messages:
 * ServiceResultHandler calls use what 0 for success and 1 for failure. Plain Handlers receive what
 * HISTORY_COUNT or HISTORY_GET_MODEL. Listeners are held by weak references in a static,
 * synchronized list and are told after a successful add, trim or online delete.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.service.handlers.ServiceResultMessageParams;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDeleteMyListenSong;
import com.telmerex.net.imusic.element.Ring;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的播放历史总模块
 */
public class ListenHistoryService {
	/**
	 * Replaced whenever getInstance gets a different Context, so it only ever serves the most
	 * recent caller's context.
	 */
	private static ListenHistoryService _listenHistoryService=null;
	/**
	 * Used for DAO access, through its application context, and for toasts.
	 */
	public Context context;
	private static String TAG= "ListenHistoryService";
	/**
	 * Message.what codes for getListenHistoryCount and getAllListenHistory2PlayModel.
	 */
	public static final int HISTORY_COUNT=600;
	public static final int HISTORY_GET_MODEL=601;
	
	/**
	 * Static, so registered listeners survive when getInstance replaces the instance.
	 */
	private static List<WeakReference<OnListenHistoryChangeListener>> listenHistoryChangeListener=new ArrayList<WeakReference<OnListenHistoryChangeListener>>();
	
	public static ListenHistoryService getInstance(Context context){
		// Contexts are compared by identity, not equals.
		if (_listenHistoryService==null || _listenHistoryService.context !=context) {
			
			_listenHistoryService=new ListenHistoryService();
			_listenHistoryService.context=context;
			
		}
		return _listenHistoryService;
	}
	
	/**
	 * Runs the add on a new thread; the handler gets its message on its own looper.
	 */
	public void syncAddListenHistory(final PlayModel model,final ServiceResultHandler handler){
		new Thread() {
			@Override
			public void run() {
				addMusicToListenHistory(model, handler);
			}
		}.start();
	}
	/**
	 * 添加到我的播放历史
	 * @param model
	 * @param handler
	 */
	public void addMusicToListenHistory(PlayModel model,ServiceResultHandler handler) {
		boolean flag=false;
		Message message = new Message();
		ServiceResultMessageParams messageParams = new ServiceResultMessageParams();
		message.obj = messageParams;
		
		DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
		//判断json是否存在
		if (model.jsonRes!=null && model.jsonRes.length()>0) {
			Ring ring = new Ring();	
			try {
				ring.fromJSON(new JSONObject(model.jsonRes));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			OnlineResource onlineResource = OnlineResource.getInstance(ring);
			onlineResource.parentId = OnlineResource.GROUP_LISTEN_HISTORY;
			onlineResource.saveDate = System.currentTimeMillis();
			onlineResource.beforeSave();
			//查看播放历史中是否存在
			long count= defaultDAO.insertOrUpdate(onlineResource, null, "resId=? and parentId=?", new String[]{String.valueOf(model.resID),String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)});
			if (count>0) {//成功
				flag=true;
			}
		}else{
			OnlineResource onlineResource=new OnlineResource();
			onlineResource.parentId=2; 
			final String json = model.toJson(model);
			onlineResource.playModelJson=json;
			onlineResource.resName=model.musicName;
			onlineResource.resId=model.resID;
			onlineResource.resType=model.musicType;
			onlineResource.saveDate=System.currentTimeMillis();
			
			//查看播放历史中是否存在			
			long count=defaultDAO.insertOrUpdate(onlineResource, null, "resName=? and parentId=?", new String[]{String.valueOf(model.musicName),String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)});
			if (count>0) {//成功
				flag=true;
			}
		}
		
		 // Listeners are notified only when the save succeeded; failure reports resultCode "-1".
		 if (flag) {
		
			message.what= 0;
			messageParams.resultCode = "0";
			messageParams.resultMsg = "成功添加到我的播放历史.";
			if (handler!=null) {
				handler.sendMessage(message);
			}
			notifyListenHistoryChangeListener();
		}else{
			message.what = 1;
			messageParams.resultCode = "-1";
			messageParams.resultMsg = "出错啦,不能添加歌曲到播放历史";
			if (handler != null) {
				handler.sendMessage(message);
			}
		 }
		 //播放历史超过50条时，删除最早保存的多余记录
		 int historyCount=defaultDAO.queryCount(OnlineResource.class, true, "parentId=?", new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)}, null);
		 if (historyCount>50) {
			List<OnlineResource> olRes=defaultDAO.queryToModel(OnlineResource.class, true, "parentId=?", 
					new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)}, "saveDate asc", String.valueOf(historyCount-50));
			if (olRes !=null && olRes.size()>0) {
				// Each row is matched on resId, parentId and saveDate together.
				defaultDAO.deleteListByField(olRes, "resId=? and parentId=? and saveDate=?", new String[]{"resId","parentId","saveDate"});
				notifyListenHistoryChangeListener();
			}
		}
	}
	/**
	 * 批量删除
	 * @param models
	 * @param handler
	 */
	public void deleteBatch(final List<PlayModel> models,final ServiceResultHandler handler){
		// Runs on a new thread; resultCode is "0" for both outcomes, so callers must check what.
		new Thread(){
			public void run() {
				long delCount=0;
				Message message = new Message();
				ServiceResultMessageParams  messageParams = new ServiceResultMessageParams();
				message.obj = messageParams;
			
				
				if (models == null || models.size() < 1) {
					Log.e(TAG, "deleteOnline method parameter resId<1");
					message.what = 1;
					messageParams.resultObj = models;
					messageParams.resultCode = "0";
					messageParams.resultMsg = "出错了，稍后再试";
					if (handler != null) {
						handler.sendMessage(message);
					}
				} else {
					DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
					//批量删除
					for (PlayModel model : models) {
						// A positive resID deletes by id; otherwise the row is found by song name.
						if(model.resID>0){
							long count=defaultDAO.delete(OnlineResource.class, "resId=? and parentId=?", new String[]{String.valueOf(model.resID),String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)});
							delCount+=count;
						}else{
							long count=defaultDAO.delete(OnlineResource.class, "resName=? and parentId=?", new String[]{model.musicName,String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)});
							delCount+=count;
						}
					}
					// Counts as success if any row was removed; this method does not call
					// notifyListenHistoryChangeListener.
					if (delCount>0) {
						message.what = 0;
						messageParams.resultObj = models;
						messageParams.resultCode = "0";
						messageParams.resultMsg = "成功清除"+delCount+"首歌曲";
						if (handler != null) {
							handler.sendMessage(message);
						}
						
					}else{
						message.what = 1;
						messageParams.resultObj = models;
						messageParams.resultCode = "0";
						messageParams.resultMsg = "批量删除失败";
						if (handler != null) {
							handler.sendMessage(message);
						}
					}
				}
			}
		}.start();
	}
	/**
	 * 按歌曲名删除本地播放历史
	 * @param resName
	 */
	public void deleteLocal(String resName){
		// Runs on the caller's thread and reports only through toasts.
		if (resName.length()<1) {
			Log.e(TAG, "deleteLocal method parameter resName is null");
			AppUtils.showToastWarn(context, "出错了，稍后再试");
		}else{			
			DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
			long count=defaultDAO.delete(OnlineResource.class, "resName=? and parentId=?", new String[]{resName,String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)});
			if (count>0) {
				AppUtils.showToast(context, "删除成功");
			}else{
				AppUtils.showToastWarn(context, "删除失败");
			}
		}
	}
	/**
	 * 从服务器上删除
	 * @param resId
	 * @param handler
	 */
	public void deleteOnline(final long resId,final ServiceResultHandler handler){
		// Final so the network callbacks below can fill and send the same message.
		final Message message = new Message();
		final ServiceResultMessageParams  messageParams = new ServiceResultMessageParams();
		message.obj = messageParams;
		// Ids below 1 are rejected at once without a network request.
		if (resId < 1) {
			Log.e(TAG, "deleteOnline method parameter resId<1");
			message.what = 1;
			messageParams.resultObj = resId;
			messageParams.resultCode = "0";
			messageParams.resultMsg = "出错了，稍后再试";
			if (handler != null) {
				handler.sendMessage(message);
			}
		} else {
			final CmdDeleteMyListenSong cmdDeleteMyListenSong = new CmdDeleteMyListenSong();
			cmdDeleteMyListenSong.request.resId=resId;
			NetworkManager.getInstance().connector(context, cmdDeleteMyListenSong, new QuietHandler(context) {
				
				// Forwards the start of the request to the handler's onStart.
				protected void networkBegin() {
					super.networkBegin();
					if (handler != null) {
						handler.onStart();
					}
				}
				protected void networkEnd(Object cmdObj) {
					DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
					// The local row is removed only after the server accepted the delete.
					long count=defaultDAO.delete(OnlineResource.class, "resId=? and parentId=?", new String[]{String.valueOf(resId),String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)});
					// If no local row matched, no message is sent and listeners are not notified.
					if (count>0) {
						message.what = 0;
						messageParams.resultObj = resId;
						messageParams.resultCode = "0";
						messageParams.resultMsg = cmdDeleteMyListenSong.response.resInfo;
						// Prefers the server's resInfo text and falls back to a fixed message when
						// it is empty.
						if (TextUtils.isEmpty(messageParams.resultMsg)) {
							messageParams.resultMsg = "删除成功";
						}
						if (handler != null) {
							handler.sendMessage(message);
						}
						notifyListenHistoryChangeListener();
					}
				}
				@Override
				protected void networkError(Object cmdObj,
						String resCode, String resInfo) {
					// On failure the local row is kept, and the server's resCode is passed on.
					super.networkError(cmdObj, resCode, resInfo);
					message.what = 1;
					messageParams.resultObj = resId;
					messageParams.resultCode = resCode;
					messageParams.resultMsg = cmdDeleteMyListenSong.response.resInfo;
					if (TextUtils.isEmpty(messageParams.resultMsg)) {
						messageParams.resultMsg = "出错啦,请重试.";
					}
					if (handler != null) {
						handler.sendMessage(message);
					}
				}
			});
			
		}
	}
	
	public void getAllListenHistory2PlayModel(final Handler handler) {
		new Thread(){
			@Override
			public void run() {
				List<PlayModel> modelList=new ArrayList<PlayModel>();
				DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
				// Ordered newest first by saveDate.
				List<OnlineResource> listenHistores=defaultDAO.queryToModel(OnlineResource.class, true, "parentId=?", new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)},"saveDate desc");
				if (listenHistores != null && listenHistores.size()>0) {
					for (OnlineResource onlineResource : listenHistores) {
						try {
							PlayModel model=new PlayModel();
							// Server JSON is preferred over a stored PlayModel JSON; a row with
							// neither adds a blank PlayModel, and a row whose JSON fails to parse
							// is skipped.
							if (onlineResource.resJson!=null && onlineResource.resJson.length()>0) {
								model = DataConverter.jsonRingToPlayModel(new JSONObject(onlineResource.resJson),0);
							} else if (onlineResource.playModelJson!=null && onlineResource.playModelJson.length()>0) {
								JSONObject jsonObject = new JSONObject(onlineResource.playModelJson);
								 model = model.formJson(jsonObject);
							}
							modelList.add(model);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (handler != null) {
					// Sent even when the list is empty, with the list as Message.obj.
					handler.obtainMessage(HISTORY_GET_MODEL, modelList).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Synchronous on the caller's thread; only rows with resType 5 become Rings, and rows whose
	 * resource object is null are dropped.
	 */
	public List<Ring> getAllListenHistory() {
		List<Ring> rings=new ArrayList<Ring>();
		DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
		List<OnlineResource> listenHistores=defaultDAO.queryToModel(OnlineResource.class, true, "parentId=?", new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)},"saveDate desc");
		if (listenHistores != null && listenHistores.size()>0) {
			for (OnlineResource olRes : listenHistores) {
				//resType 为5时铃音
				if (olRes.resType==5) {
					Ring ring=(Ring) olRes.getResourceObject();
					if (ring!=null) {
						rings.add(ring);
					}
				}
			}
			return rings;
		}else{
			return rings;
		}
	}

	
	public void getListenHistoryCount(final Handler handler){
		new Thread(){
			public void run() {
				DefaultDAO defaultDAO = new DefaultDAO(context.getApplicationContext());
				int count=defaultDAO.queryCount(OnlineResource.class, true, "parentId=?", new String[]{String.valueOf(OnlineResource.GROUP_LISTEN_HISTORY)}, null);
				if (handler!=null) {
					// The count travels in arg1; arg2 is always 0.
					handler.obtainMessage(HISTORY_COUNT,count, 0).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * 设置@ListenHistoryChangeListener监听
	 * @param listener
	 */
	public void setOnListenHistoryChangeListener( OnListenHistoryChangeListener listener){
		// Duplicates are found by identity, so registering the same listener twice keeps one
		// entry.
		synchronized (listenHistoryChangeListener) {
			boolean isExist=false;
			for (WeakReference<OnListenHistoryChangeListener> listenHistoryChange : listenHistoryChangeListener) {
				if (listenHistoryChange.get()!=null) {
					if (listenHistoryChange.get()==listener) {
						isExist=true;
						break;
					}
				}
			}
			if (!isExist) {
				listenHistoryChangeListener.add(new WeakReference<OnListenHistoryChangeListener>(listener));
			}
		}
	}
	
	private void notifyListenHistoryChangeListener(){
		// change() runs on whichever thread made the change, such as a worker thread, while the
		// list lock is held.
		synchronized (listenHistoryChangeListener) {
			for (WeakReference<OnListenHistoryChangeListener> listenHistoryChange : listenHistoryChangeListener) {
				OnListenHistoryChangeListener listener=listenHistoryChange.get();
				if (listener != null) {
					listener.change();
				}
			}
		}
	}
	public void removeListenHistoryChangeListener(OnListenHistoryChangeListener listener){
		synchronized (listenHistoryChangeListener) {
			for (WeakReference<OnListenHistoryChangeListener> listenHistoryChange : listenHistoryChangeListener) {
				if (listenHistoryChange.get()!=null) {
					if (listenHistoryChange.get()==listener) {
						// The break right after remove is required: going on with the for-each
						// after changing the list would throw ConcurrentModificationException.
						listenHistoryChangeListener.remove(listenHistoryChange);
						break;
					}
				}
			}
		}
	}
	/**
	 * 历史记录改变监听
	 */
	public interface OnListenHistoryChangeListener{
		public void change();
	}
}
