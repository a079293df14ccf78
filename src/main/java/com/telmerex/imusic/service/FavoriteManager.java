/*
 * Keeps a user's favourite songs in two stores: local songs flagged with isFavorite on their
 * MusicInfo row by path, and cloud items saved as OnlineResource rows with parentId 1 after the
 * server confirms each add or delete. Readers query the database, mostly on new threads, and post
 * the result to a plain Handler. Writers send progress and result messages to a
 * ServiceResultHandler, or show toasts when that handler is null. A static list of favourite cloud
 * resIds is shared across calls and must be kept in step with the OnlineResource rows. Any
 * successful change is announced to the weakly held listeners.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.service.handlers.ServiceResultMessageParams;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdBatchFavorite;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.CmdBatchDelFavorite;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终极整合收藏管理类
 */
public class FavoriteManager {
	/**
	 * Message what codes for the reader methods. getAllFavCount and getAllFavList both send
	 * FAV_ALL, so a receiver tells them apart by payload: arg1 holds the count, obj holds the
	 * list.
	 */
	public static final int FAV_ONLINE = 123;
	public static final int FAV_LOCAL = 124;
	public static final int FAV_ALL = 125; // 本地 + 云端 统计
	public static final int FAV_COUNT = 125;
	private Context context;
	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static FavoriteManager manager;
	private static String TAG="FavouriteManager";
	
	/**
	 * In-memory copy of the resIds of OnlineResource rows with parentId 1. prepareOnline fills it,
	 * and the add and delete callbacks update it. Adds first check contains, so an id appears at
	 * most once.
	 */
	private static List<Long> favOnlineIds = new ArrayList<Long>(); // 云端收藏具体某首歌曲是否已经收藏
	/**
	 * Listeners are held through WeakReference, so registering does not keep them alive. Entries
	 * whose referent has been collected stay in the list and are skipped when notifying.
	 */
	private static List<WeakReference<OnFavoriteChangeListener>> favouriteChangeListener = new ArrayList<WeakReference<OnFavoriteChangeListener>>();

	/**
	 * Only the first call stores its context and loads the cloud id cache. Later calls return the
	 * same object and ignore their argument. There is no locking, so the first call is expected to
	 * come from a single thread.
	 */
	public static FavoriteManager getInstance(Context context) {
		if (manager != null) {
			return manager;
		} else {
			manager = new FavoriteManager();
			manager.context = context;
			// Runs a database query on the caller's thread before the instance is returned.
			manager.prepareOnline();
			return manager;
		}
	}

	/**
	 * 云端收藏具体某首歌曲是否已经收藏
	 * @param resId
	 * @return
	 */
	public boolean hasOnlineFavourite(long resId){
		// The long is autoboxed to Long, and contains compares by value through equals. This
		// answers from the cache without touching the database.
		return favOnlineIds.contains(resId);
	}
	
	/**
	 * 得到云端和本地收藏的数量
	 * @param handler
	 */
	public void getAllFavCount(final Handler handler) {
		// The counting runs off the caller's thread. The result only reaches the caller through
		// the handler.
		new Thread() {
			@Override
			public void run() {
				DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
				// Counts local favourites by flag. The cloud count below only includes rows with
				// parentId 1 and resType 5.
				int localfavoritemshu = favoriteDAO.queryCount(MusicInfo.class,true,
						"isFavorite = 1", null, null);
				
				//云端收藏歌曲数量
				int  onlineFavoritenum = favoriteDAO.queryCount(OnlineResource.class, true, "parentId=? and resType =?",
						new String[] { "1", "5" }, null);
				
				// The total travels in arg1. For example, 4 local rows and 3 matching cloud rows
				// give arg1 = 7. When the handler is null the counts are computed and dropped.
				if (handler != null)
					handler.obtainMessage(FAV_ALL, localfavoritemshu+onlineFavoritenum, 0)
							.sendToTarget();
			}
		}.start();
	}
	
	/**
	 * 准备云端收藏
	 */
	public void prepareOnline() {
		// Loads every parentId 1 row whatever its resType, so the cache covers all favourited
		// cloud resources, not only those with resType 5.
		DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
		List<OnlineResource> favResList = favoriteDAO.queryToModel(
				OnlineResource.class, true, "parentId=?",
				new String[] { 1 + "" }, null);
		// Clearing first lets a repeat call replace the cache instead of appending duplicates.
		favOnlineIds.clear();
		if (favResList != null && favResList.size() > 0) {
			for (OnlineResource or : favResList) {
				favOnlineIds.add(or.resId);
			}
		}
	}
	
	
	/**
	 * 获取本地 和云端所以收藏
	 * @param favHandler
	 */
	public void getAllFavList(final Handler favHandler) {
		// The synchronous getAllFavList runs on the new thread, and its list is posted as obj
		// under FAV_ALL.
		new Thread() {
			@Override
			public void run() {
				if (favHandler != null)
					favHandler.obtainMessage(FAV_ALL,
							getAllFavList()).sendToTarget();
			}
		}.start();
	}
	
	//获取本地 和云端所以收藏
	public List<PlayModel> getAllFavList() {
		// Builds one list: local favourites first, in ascending pinyin order, then cloud rows with
		// resType 5, newest saveDate first. The result is never null; it is empty when nothing
		// matches.
		List<PlayModel> modelList = new ArrayList<PlayModel>();
		DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
		
		//获取本地收藏
		List<MusicInfo> musicInfoList=favoriteDAO.queryToModel(
				MusicInfo.class, true, "isFavorite = 1", null, "pinyin asc");
		
		List<PlayModel> modelLocalList=MusicInfoManager.musicInfoListToPlayModelList(musicInfoList);
		if (modelLocalList != null && modelLocalList.size() > 0) {
			modelList.addAll(modelLocalList);
		}
		
		List<OnlineResource> favResList = favoriteDAO.queryToModel(
				OnlineResource.class, true, "parentId=? and resType=?",
				new String[] { 1 + "" , "5" }, "saveDate desc");
		if (favResList != null && favResList.size() > 0) {
			for (OnlineResource onReId : favResList) {
				try {
					// Each cloud row is rebuilt from its stored JSON. A row whose JSON fails to
					// parse is skipped after its stack trace is printed, so the returned list can
					// be shorter than the row count.
					PlayModel model=DataConverter.jsonRingToPlayModel(new JSONObject(onReId.resJson), 0);
					model.isFavorite=true;
					modelList.add(model);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return modelList;
		}else{
			return modelList;
		}
	}

	
	
	
	/**
	 * 云端收藏
	 * @param favHandler
	 */
	public void getAllOnlineFavList(final Handler favHandler) {
		new Thread() {
			@Override
			public void run() {
				if (favHandler != null)
					favHandler.obtainMessage(FAV_ONLINE,
							getAllOnlineFavList()).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * 云端收藏
	 * @return
	 */
	public List<ResBase> getAllOnlineFavList(){
		// Returns every parentId 1 row, of any resType, as its ResBase object, newest first. Rows
		// whose getResourceObject yields null are left out.
		DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
		List<ResBase> resutList=new ArrayList<ResBase>();
		List<OnlineResource> favResList = favoriteDAO.queryToModel(
				OnlineResource.class, true, "parentId=?",
				new String[] { 1 + "" }, "saveDate desc");
		if (favResList != null && favResList.size() > 0) {
			for(OnlineResource or:favResList){
				ResBase resBase=or.getResourceObject();
				if(resBase!=null){
					resutList.add(resBase);
				}
				
			}
			return resutList;
		}else{
			return resutList;
		}

	}
	
	/**
	 * 这首歌曲是否已经收藏
	 * @param resid
	 * @return
	 */
	public boolean isFav(long resid){
		// Asks the database directly, unlike hasOnlineFavourite, which reads the cached id list.
		DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
		long count = favoriteDAO.queryCount(OnlineResource.class,true, "resId=? and parentId=?",
				new String[] { resid+"",1+"" }, null);
		return (count > 0);
	}

	/**
	 * Unlike the other reader methods, this one dereferences favHandler without a null check, so
	 * callers must pass a handler. The list is posted under FAV_LOCAL.
	 */
	public void getAllLocalFavList(final Handler favHandler) {
		new Thread() {
			@Override
			public void run() {
				List<MusicInfo> resultList = new ArrayList<MusicInfo>();
				DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
				List<MusicInfo> favResList = favoriteDAO.queryToModel(
						MusicInfo.class, false,"isFavorite = 1", null, "pinyin asc");
				favHandler.obtainMessage(FAV_LOCAL, favResList).sendToTarget();
			}
		}.start();
	}
	
	
	/**
	 * 根据PlayModel收藏 PlayModel是统一的播放数据模型
	 * 
	 * @param model
	 * @param handler
	 */
	public void favoritePlayModel(final PlayModel model, ServiceResultHandler handler) {
		//如果是云端歌曲
		if(model.resID>0){
			// A positive resID marks a cloud song. The model is converted to a Ring and favourited
			// on the server.
			final Ring data = DataConverter.PlayModelToRing(model);//收藏的数据
			//云端收藏歌曲
			favoriteOnline(data,handler);
			// For a cloud song whose musicType is 1, the local row is also flagged. The handler
			// passed here is null, so favorite reports that part through toasts.
			if (model.musicType == 1) { // 本地歌曲就先缓存下啦!
				final MusicInfo favorite = MusicInfoManager.playModelToMusicInfo(model);
				favoriteLocal(favorite, null);
			} 
		}else {//本地收藏模式
			// Songs without a cloud id are favourited only locally, and the caller's handler
			// receives the result.
			MusicInfo favorite = MusicInfoManager.playModelToMusicInfo(model);
			favoriteLocal(favorite, handler);
		}
	}
	

	
	/**
	 * 根据  播放model  取消收藏
	 * 包括云端和本地
	 * 如果调用此接口 就表示 云端和本地的同时取消
	 * @param model
	 * @param handler
	 */
	public void delFavorite(final PlayModel model, ServiceResultHandler handler){
		// A null model is only logged, and the handler gets no message.
		if (model == null){
			Log.e(TAG, "delFavorite model is null!!");
			return;
		}

		// 云端用户收藏歌曲
		if (model.resID > 0) {
			Ring data = DataConverter.PlayModelToRing(model);
			delFavorite(true, data, null, handler);
			if (model.musicType == 1) { // 本地歌曲
				final MusicInfo favorite = MusicInfoManager.playModelToMusicInfo(model);
				// The local half of a cloud song is unflagged with a null handler, so only the
				// cloud delete reports back to the caller.
				delFavorite(false, null, favorite, null);
			}

		}else{// 本地用户收藏歌曲
			MusicInfo favorite = MusicInfoManager.playModelToMusicInfo(model);
			delFavorite(false, null, favorite, handler);
		}
	}
	
	
	
	
	
	/**
	 * 根据PlayModel数据判断是否为收藏
	 * @param model
	 * @return
	 */
	public boolean  playModelIsFav(PlayModel model){
		// Starts as true and is replaced in both branches. Cloud songs are answered from the
		// cache, local songs by a path query.
		boolean isFav = true;
		if (model.resID > 0) {
			isFav= hasOnlineFavourite(model.resID);
		}else{
			
			DefaultDAO playlistItemDao = new DefaultDAO(context.getApplicationContext());
			// For example, a model whose musicUrl matches one row with isFavorite=1 gives c = 1,
			// so the method returns true; no match gives false.
			long c = playlistItemDao.queryCount(MusicInfo.class, true,
					"path=? and isFavorite=1", new String[] { model.musicUrl },
					null);
			if (c <= 0) {
				isFav = false;
			}
			
		}
		
		return isFav;
	}

	
	/**
	 * 云端收藏
	 * @param res
	 * @param handler
	 */
	public void favoriteOnline(ResBase res, ServiceResultHandler handler) {
		// Favourite type 1 becomes the parentId of the saved OnlineResource row. Every favourite
		// query in this class filters on parentId 1.
		favorite(true, res, null, 1,handler);
	}
	
	 
	/**
	 * 本地收藏
	 * @param musicInfo
	 * @param handler
	 */
	public void favoriteLocal(MusicInfo musicInfo, ServiceResultHandler handler) {
		favorite(false, null, musicInfo, 1,handler);
	}
	
	
	
	/**
	 * 批量收藏 云端收藏
	 * @param handler
	 */
	public void favBatchOnline(List<ResBase> resList,ServiceResultHandler handler){
		// An empty or null list gets an immediate failure message with what 1. Unlike
		// favBatchLocal, no toast is shown when the handler is null.
		Message msg = new Message();
		ServiceResultMessageParams mp=new ServiceResultMessageParams();
		msg.obj = mp;
		if(resList!=null&&resList.size()>=1){
			batchFavourite(true, resList, null, handler);
		}else{
			Log.e(TAG, "Null exception: the resource to be put in favBatchOnline resList is null");
			msg.what = 1;
			mp.resultMsg="出错啦,再试一次吧";
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * 批量收藏 本地收藏
	 * @param handler
	 */
	public void favBatchLocal(List<MusicInfo> musicList,ServiceResultHandler handler){
		// Same empty-list guard as favBatchOnline, but falls back to a warning toast when there is
		// no handler.
		Message msg = new Message();
		ServiceResultMessageParams mp=new ServiceResultMessageParams();
		msg.obj = mp;
		if(musicList!=null&&musicList.size()>=1){
			batchFavourite(false, null, musicList, handler);
		}else{
			Log.e(TAG, "Null exception: the resource to be put in favBatchLocal musicList is null");
			msg.what = 1;
			mp.resultMsg="出错啦,再试一次吧";
			if (handler != null) {
				handler.sendMessage(msg);
			} else {
				AppUtils.showToastWarn(context, "出错啦,再试一次吧");
			} 
		}
	}
	
	
	/**
	 * @param isOnline 是否线上歌曲
	 * @param res 
	 * @param musicInfo
	 * @param favType
	 * @param handler
	 */
	public void favorite(boolean isOnline, final ResBase res,
			final MusicInfo musicInfo, final long favType, ServiceResultHandler handler) {
		// Result protocol used by every writer here: what 2 is sent when work begins, then what 0
		// for success or what 1 for failure. msg.obj carries a ServiceResultMessageParams with the
		// code and text. msg and mp are final so the network callbacks below can fill and send
		// them later.
		final Message msg = new Message();
		final ServiceResultMessageParams mp=new ServiceResultMessageParams();
		msg.obj = mp;
		// The object that must be present depends on the mode: res for cloud, musicInfo for local.
		if (isOnline ? (res == null) : (musicInfo == null)) {
			Log.e(TAG, "Null exception: the resource to be put in favourite list is null");
			msg.what = 1;
			mp.resultMsg="出错啦,再试一次吧";
			if (handler != null) {
				handler.sendMessage(msg);
			} else {
				AppUtils.showToastWarn(context, "出错啦,再试一次吧");
			} 
			return;
		}
		if (handler != null) {
			// Signals that work has started, before any database or network call.
			handler.sendEmptyMessage(2);
		}

		final DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
		if (isOnline) {			
			// Duplicate check against rows with the same resId under this favType. A match ends
			// the call with a failure, and no request is sent.
			long count=favoriteDAO.queryCount(OnlineResource.class, true,
					"resId=? and parentId=?",
					new String[] { res.resId + "", favType + "" }, null);

			if (count > 0) {// 歌曲已在收藏过
				msg.what = 1;
				mp.resultMsg="歌曲已在收藏过";
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					AppUtils.showToastWarn(context, "歌曲已在收藏过");
				} 
				return;
			} else {
				// Sent a second time just before the network request, so a cloud add produces two
				// what 2 messages.
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
				
				// The request copies the id, parent and type from the caller's resource. Note that
				// parentId here is res.parentId, not favType.
				final CmdFavorite favCmd = new CmdFavorite();
				favCmd.request.resId = res.resId;
				favCmd.request.parentId = res.parentId;
				favCmd.request.resType =res.resType;
				NetworkManager.getInstance().connector(
						context,
						favCmd,
						new QuietHandler(context) {
							protected void networkEnd(Object cmdObj) {
								if (cmdObj instanceof CmdFavorite) {
									ResBase responseRes = ((CmdFavorite) cmdObj).response.resObject;
									DefaultDAO dao = new DefaultDAO(
											context);
									// The row saved is built from the server's response object,
									// not from the caller's res.
									OnlineResource favResource = OnlineResource.getInstance(responseRes);
									favResource.beforeSave();
									// parentId is assigned after beforeSave, so the stored row
									// always carries favType whatever beforeSave sets.
									favResource.parentId = favType;
									long rowid=dao.insert(favResource);
									// The cache gains the caller's res.resId only when the insert
									// returns a positive row id. A failed insert still reports
									// success below.
									if(rowid>0){
										if (!favOnlineIds.contains(res.resId)) {
											favOnlineIds.add(res.resId);
										}
									}
									msg.what = 0;
									mp.resultCode=favCmd.response.resCode;
									mp.resultMsg=favCmd.response.resInfo;
									// The server's resCode and resInfo are passed through. The
									// fixed success text is used only when resInfo is null.
									if(mp.resultMsg==null){
										mp.resultMsg="已成功添加到收藏";
									}
									if (handler != null) {
										handler.sendMessage(msg);
									} else {
										// Without a handler, the toast shows the server's resInfo
										// as-is.
										AppUtils.showToast(context, favCmd.response.resInfo);
									}
									notifyFavoriteChangeListener();
									// Listeners always hear of the change. The playlist manager is
									// notified only for resources whose resType is not 5.
									if(res.resType!=5)
										PlayListManager.getInstacne(context).notifyPlayListChangeListener();

								}
							}
							// On failure the server's code and text are passed through. The
							// default error text fills in only when resInfo is null.
							public void networkError(Object cmdObj,String resCode,String resInfo) {
								msg.what = 1;
								mp.resultCode=resCode;
								mp.resultMsg=resInfo;
								if(mp.resultMsg==null){
									mp.resultMsg="出错啦,再试一次吧";
								}
								if (handler != null) {
									handler.sendMessage(msg);
								} else {
									AppUtils.showToastWarn(context, 
											resInfo);
								} 
								
							}
						});

			}
		} else {
			// Local duplicate check by file path and flag.
			long c = favoriteDAO.queryCount(MusicInfo.class,true, "path=? and isFavorite=1",
					new String[] { musicInfo.path }, null);
			if (c > 0) { // 歌曲已经收藏过
				msg.what = 1;
				mp.resultMsg="歌曲已在收藏过";
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					AppUtils.showToastWarn(context, "歌曲已在收藏过");
				} 
				return;
			}
			musicInfo.isFavorite = true;
			// Writes only the isFavorite column of rows matching the path.
			long rowCount = favoriteDAO.update(musicInfo, new String[] { "isFavorite" },
					"path=?", new String[] { musicInfo.path });//本地收藏
			// When no row matches the path, nothing after the what 2 message is sent, so the
			// handler never receives a result.
			if (rowCount > 0) {
				notifyFavoriteChangeListener();
				msg.what = 0;
				mp.resultMsg="收藏成功";
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					AppUtils.showToast(context, "收藏成功");
				} 

				notifyFavoriteChangeListener();;
			}
		}

	}
	
	
	
	/**
	 * 批量收藏ResBase
	 * @param isOnline
	 * @param resList
	 * @param musicInfos
	 * @param handler
	 */
	private void batchFavourite(boolean isOnline, final List<ResBase> resList,final List<MusicInfo> musicInfos,ServiceResultHandler handler){
		// Shared by favBatchOnline and favBatchLocal, which have already rejected null or empty
		// lists.
		final Message msg = new Message();
		final ServiceResultMessageParams mp=new ServiceResultMessageParams();
		msg.obj = mp;
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
		final DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
		if(isOnline){
			int favoritenum=0;
			StringBuffer buf=new StringBuffer();
			
			for(ResBase res:resList){
				
				// Each resource is checked on its own. Items already favourited under parentId 1
				// are dropped from the request.
				long c = favoriteDAO.queryCount(OnlineResource.class, true,
						"resId=? and parentId=?",
						new String[] { res.resId + "", 1 + "" }, null);
				
				if(c < 1){
					// Each kept item becomes resId_resType_parentId plus a comma. For example, ids
					// 10 and 11 with type 3, parent 7 give "10_3_7,11_3_7,".
					String temp=res.resId+"_"+res.resType+"_"+res.parentId;
					temp+=",";
					buf.append(temp);
					favoritenum=favoritenum+1;
				}
				
			}
			if(favoritenum>=1){
				String resStr=buf.toString();
				if(resStr.length()>0){
					// Drops the final comma, giving "10_3_7,11_3_7" for the example above.
					resStr=resStr.substring(0, resStr.length()-1);
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
					final CmdBatchFavorite batchFavCmd=new CmdBatchFavorite();
					batchFavCmd.request.resList=resStr;
					NetworkManager.getInstance().connector(
							context,
							batchFavCmd,
							new QuietHandler(
									context) {
								protected void networkEnd(
										Object cmdObj) {
									if (cmdObj instanceof CmdBatchFavorite) {
										// Rows are built from the server's result list, so the
										// saved set follows what the server returned, not the
										// request.
										List<ResBase> responseRes = ((CmdBatchFavorite) cmdObj).response.result;
										DefaultDAO dao = new DefaultDAO(
												context.getApplicationContext());
										List<OnlineResource> resourcelist=new ArrayList<OnlineResource>();
										for(ResBase base:responseRes){
											OnlineResource favResource = OnlineResource.getInstance(base);
											favResource.beforeSave();
											// Batch adds are always stored under parentId 1,
											// regardless of the resources' own parentId.
											favResource.parentId = 1;
											resourcelist.add(favResource);
											
											//收藏列表
											if (!favOnlineIds.contains(base.resId)) {
												favOnlineIds.add(base.resId);
											}
										}
										// All rows are inserted in one call after the cache has
										// been updated. Unlike favorite, no playlist notification
										// is sent here.
										dao.insertList(resourcelist);
										msg.what = 0;
										mp.resultCode=batchFavCmd.response.resCode;
										mp.resultMsg=batchFavCmd.response.resInfo;
										if(mp.resultMsg==null){
											mp.resultMsg="已成功添加到收藏";
										}
										if (handler != null) {
											handler.sendMessage(msg);
										} else {
											AppUtils.showToast(context, batchFavCmd.response.resInfo);
										}
										notifyFavoriteChangeListener();
									}
								}
								@Override
								public void networkError(
										Object cmdObj,String resCode,String resInfo) {
									msg.what = 1;
									mp.resultCode=resCode;
									mp.resultMsg=resInfo;
									if(mp.resultMsg==null){
										mp.resultMsg="出错啦,再试一次吧";
									}
									if (handler != null) {
										handler.sendMessage(msg);
									} else {
										AppUtils.showToastWarn(context, 
												resInfo);
									}
								}
							});
				}else{
					msg.what = 1;
					mp.resultMsg="出错了";
					if (handler != null) {
						handler.sendMessage(msg);
					} else {
						AppUtils.showToastWarn(context, "出错了");
					} 
				}
			}else{
				// Reached when every resource in the list was already a favourite, so no request
				// is sent.
				msg.what = 1;
				mp.resultMsg="歌曲已收藏过";
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					AppUtils.showToastWarn(context, "歌曲已收藏过");
				} 
			}
			
		}else{
			//本地歌曲
			long c = 0;
			// Only unflagged paths are updated. c sums the updated row counts, so it counts newly
			// favourited rows.
			for(MusicInfo music:musicInfos){
				long d = favoriteDAO.queryCount(MusicInfo.class, true,
						"path=? and isFavorite=1",
						new String[] { music.path}, null);
				if(d < 1){
					music.isFavorite = true;
					c =c +favoriteDAO.update(music, new String[] { "isFavorite" },
							"path=?", new String[] { music.path });//本地收藏
				}
			}
			if (c > 0) {
				notifyFavoriteChangeListener();
				msg.what = 0;
				mp.resultMsg="收藏成功";
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					// For example, two newly flagged songs give c = 2, and the toast reads 成功收藏2首.
					AppUtils.showToast(context, "成功收藏"+ c +"首");
				} 

				notifyFavoriteChangeListener();;
			} else { // 歌曲已经收藏过
				msg.what = 1;
				mp.resultMsg="歌曲已在收藏过";
				if (handler != null) {
					handler.sendMessage(msg);
				} else {
					AppUtils.showToastWarn(context, "歌曲已收藏过，无需再收藏");
				}
				return;
			}
		}
	}

	
	
	
	
	/**
	 * --------------------- 取消收藏 ---------------------
	 * 
	 * @param res
	 * @param handler
	 */
	public void delOnlineFavourite(ResBase res, ServiceResultHandler handler) {
		// These public wrappers choose the mode by which argument they pass. The single-item
		// versions go to delFavorite, the list versions to delFavourite.
		delFavorite(true, res, null, handler);
	}

	public void delLocalFavourite(MusicInfo musicInfo, ServiceResultHandler handler) {
		delFavorite(false, null, musicInfo, handler);
	}
	
	public void delLocalFavourite(List<MusicInfo> deleteList, ServiceResultHandler handler) {
		delFavourite(false, null, deleteList, handler);
	}
	
	public void delOnlineFavourite(List<ResBase> deleteList, ServiceResultHandler handler) {
		delFavourite(true, deleteList, null, handler);
	}
	
	/**
	 * Removes one favourite using the same 2/0/1 protocol. A missing argument never produces a
	 * toast; it only sends a message when a handler is given.
	 */
	private void delFavorite(final boolean isOnline,
			final ResBase res, final MusicInfo musicInfo, ServiceResultHandler handler) {
		final Message msg = new Message();
		final ServiceResultMessageParams resultParams=new ServiceResultMessageParams();
		msg.obj = resultParams;
		if (isOnline ? (res == null) : (musicInfo == null)) {
			Log.e(TAG, "Null exception: the resource to be put in favourite list is null");
			msg.what = 1;
			resultParams.resultMsg="需要删除的资源不能为空";
			if (handler != null) {
				handler.sendMessage(msg);
			} 
			return;
		}
		
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
		if (isOnline) {
			// The server is asked to delete first. The local row and the cache change only in the
			// success callback.
			CmdDelFavorite delFavCmd = new CmdDelFavorite();
			delFavCmd.request.resId = res.resId;
			delFavCmd.request.parentId = res.parentId;
			delFavCmd.request.resType = res.resType;
			NetworkManager.getInstance().connector(context, delFavCmd,
					new QuietHandler(context) {
						protected void networkEnd(Object cmdObj) {
							if (cmdObj instanceof CmdDelFavorite) {
								ResBase responseRes = ((CmdDelFavorite) cmdObj).response.resObject;
								List<OnlineResource> delList = new ArrayList<OnlineResource>();
								// parentId is forced to 1 so the delete matches favourite rows,
								// whatever parentId the response carries.
								OnlineResource olRes = OnlineResource.getInstance(responseRes);
								olRes.parentId = 1;
								delList.add(olRes);
								
								if (favOnlineIds.contains(olRes.resId)) {
									// The cast selects remove(Object). With a bare long, the call
									// would widen to no overload and remove(int) would not apply,
									// so the explicit Long is what removes by value.
									favOnlineIds.remove((Long)olRes.resId);
								}
								
								DefaultDAO favDao = new DefaultDAO(
										context.getApplicationContext());
								// The field names bind the placeholders in order: each row's resId
								// and parentId fill the two question marks.
								favDao.deleteListByField(
										delList,
										"resId=? and parentId=?",
										new String[] { "resId",
												"parentId" });
								msg.what = 0;
								resultParams.resultMsg=delFavCmd.response.resInfo;
								if(resultParams.resultMsg==null){
									resultParams.resultMsg="取消收藏成功";
								}
								if (handler != null) {
									handler.sendMessage(msg);
								} 

								notifyFavoriteChangeListener();
								if(res.resType!=5)
									PlayListManager.getInstacne(context).notifyPlayListChangeListener();
							}
						}

						public void networkError(Object cmdObj,
								String resCode, String resInfo) {
							// The error text is read from the command's response, not from the
							// resInfo argument, with the default used when it is empty.
							String errorInfo = delFavCmd.response.resInfo;
							if (TextUtils.isEmpty(errorInfo)){
								errorInfo = "出错啦,再试一次吧";
							}
							msg.what = 1;
							resultParams.resultCode=resCode;
							resultParams.resultMsg=errorInfo;
							if (handler != null) {
								handler.sendMessage(msg);
							} 
						}
					});
		} else {
			DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
			// Only a row that exists with isFavorite=0 counts as not favourited. A path absent
			// from the table passes this check, and the update below then changes 0 rows.
			long c = favoriteDAO.queryCount(MusicInfo.class,true, "path=? and isFavorite=0",
					new String[] { musicInfo.path }, null);

			if (c > 0) { // 歌曲未收藏过
				msg.what = 1;
				resultParams.resultMsg="该歌曲未被收藏";
				if (handler != null) {
					handler.sendMessage(msg);
				} 
				return;
			}

			musicInfo.isFavorite = false;
			long rowCount = favoriteDAO.update(musicInfo, new String[] { "isFavorite" },
					"path=?", new String[] { musicInfo.path });			
			// When the update changes no rows, no result message follows the what 2 message.
			if (rowCount > 0) {
				notifyFavoriteChangeListener();
				msg.what = 0;
				resultParams.resultMsg="取消收藏成功";
				if (handler != null) {
					handler.sendMessage(msg);
				} 
			}
		}
	}
	
	
	
	/**
	 * 批量取消收藏，如果是线上就传入resList，如果是本地就传入musicList，另外一个传空
	 * @param isOnline
	 * @param resList
	 * @param musicList
	 * @param handler
	 */
	public void delFavourite(boolean isOnline,final List<ResBase> resList,final List<MusicInfo> musicList,
			ServiceResultHandler handler){
		final Message msg = new Message();
		final ServiceResultMessageParams resultParams=new ServiceResultMessageParams();
		msg.obj = resultParams;
		// Only a null list is rejected. An empty cloud list still sends a request with empty id
		// and type strings.
		if ( (isOnline&&(resList==null))||( (!isOnline)&&(musicList==null)) ) {
			Log.e(TAG, "Null exception: the resource to be put in favourite list is null");
			msg.what = 1;
			resultParams.resultMsg="出错啦,再试一次吧";
			if (handler != null) {
				handler.sendMessage(msg);
			} else {
				AppUtils.showToastWarn(context, "出错啦,再试一次吧");
			}
			return;
		}
		
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
		if(isOnline){
			// Ids and types are joined with pipes in matching order. For example, ids 10 and 11
			// with types 3 and 5 give "10|11" and "3|5".
			StringBuilder BatchResstrID = new StringBuilder();
			StringBuilder BatchResstrType = new StringBuilder();
			for(ResBase res:resList){
				if(BatchResstrID.length()>0){
					BatchResstrID.append("|");
				}	
				if(BatchResstrType.length()>0){
					BatchResstrType.append("|");
				}	
				BatchResstrID.append(res.resId);
				BatchResstrType.append(res.resType);
			}
			
			CmdBatchDelFavorite delFavCmd = new CmdBatchDelFavorite();	
			delFavCmd.request.resId =BatchResstrID.toString();
			delFavCmd.request.resTypes=BatchResstrType.toString();
			NetworkManager.getInstance().connector(context, delFavCmd,
					new QuietHandler(context) {
						protected void networkEnd(Object cmdObj) {
							if (cmdObj instanceof CmdBatchDelFavorite) {
								List<OnlineResource> delOnlineResList = new ArrayList<OnlineResource>();
								
								//是否需要通知
								boolean isPlayListNoty=false;
								// The playlist manager is notified once if any deleted item has a
								// resType other than 5.
								for(ResBase base:resList){
									if(base.resType!=5)
										isPlayListNoty=true;
									
									// Rows to delete are built from the caller's list, because the
									// batch response is not read.
									OnlineResource olRes = OnlineResource.getInstance(base);
									olRes.parentId = 1;
									delOnlineResList.add(olRes);
									
									if (favOnlineIds.contains(olRes.resId)) {
										favOnlineIds.remove((Long)olRes.resId);
									}
								}

								DefaultDAO onDao = new DefaultDAO(
										context);
								onDao.deleteListByField(
										delOnlineResList,
										"resId=? and parentId=?",
										new String[] { "resId","parentId"});
								msg.what = 0;
								resultParams.resultMsg=delFavCmd.response.resInfo;
								if(resultParams.resultMsg==null){
									resultParams.resultMsg="取消收藏成功";
								}
								if (handler != null) {
									handler.sendMessage(msg);
								} else {
									AppUtils.showToast(context, 
											delFavCmd.response.resInfo);
								}
								
								notifyFavoriteChangeListener();
								if(isPlayListNoty)
									PlayListManager.getInstacne(context).notifyPlayListChangeListener();
							}
						}

						public void networkError(Object cmdObj,
								String resCode, String resInfo) {
							if (TextUtils.isEmpty(resInfo)){
								resInfo = "出错啦,再试一次吧";
							}
							msg.what = 1;
							resultParams.resultCode=resCode;
							resultParams.resultMsg=resInfo;
							if (handler != null) {
								handler.sendMessage(msg);
							} else {
								AppUtils.showToastWarn(context, 
										resInfo);
							} 
						}
					});
		}else{
			DefaultDAO favoriteDAO = new DefaultDAO(context.getApplicationContext());
			long c = 0;
			// Clears the flag on each path in turn, then reports according to c.
			for(MusicInfo musicInfo:musicList){
				musicInfo.isFavorite=false;
				c = favoriteDAO.update(musicInfo, new String[] { "isFavorite" },
						"path=?", new String[] { musicInfo.path});	
			}		
			if(c > 0){
				msg.what = 0;
				resultParams.resultMsg="取消收藏成功";
				if (handler != null) {
					handler.sendMessage(msg);
				} 
				notifyFavoriteChangeListener();
			}else{
				msg.what = 1;
				resultParams.resultMsg="取消收藏失败";
				if (handler != null) {
					handler.sendMessage(msg);
				} 
			}
		}
	}
	
	
	/**
	 * 同时删除收藏可以是本地收藏也可以是云端收藏
	 * 这样可以同时删除 用户相关收藏
	 * @param resList
	 * @param musicList
	 * @param handler
	 */
	public void delFavouriteAll(final List<ResBase> resList,final List<MusicInfo> musicList,
			ServiceResultHandler handler){
		// Deletes local and cloud favourites in one call. Either list may be null, but not both.
		final Message msg = new Message();
		final ServiceResultMessageParams resultParams=new ServiceResultMessageParams();
		msg.obj = resultParams;
		if ( (resList==null)&& (musicList==null) ){
			Log.e(TAG, "Null exception: the resource to be put in delFavouriteAll list is null");
			msg.what = 1;
			resultParams.resultMsg="出错啦,再试一次吧";
			if (handler != null) {
				handler.sendMessage(msg);
			} else {
				AppUtils.showToastWarn(context, "出错啦,再试一次吧");
			}
			return;
		}
		
		if (handler != null) {
			handler.sendEmptyMessage(2);
		}
		final DefaultDAO onDao = new DefaultDAO(
				context.getApplicationContext());
		//删除本地的
		if(musicList!=null&&musicList.size()>0){
			long c = 0;
			for(MusicInfo musicInfo:musicList){
				musicInfo.isFavorite=false;
				c = onDao.update(musicInfo, new String[] { "isFavorite" },
						"path=?", new String[] { musicInfo.path});	
			}		
			if(c > 0){
				msg.what = 0;
				resultParams.resultMsg="取消收藏成功";
			}else{
				msg.what = 1;
				resultParams.resultMsg="取消收藏失败";
			}
		}
		
		
		//删除云端的
		if(resList!=null&&resList.size()>0){
			StringBuilder BatchResstrID = new StringBuilder();
			StringBuilder BatchResstrType = new StringBuilder();
			for(ResBase res:resList){
				if(BatchResstrID.length()>0){
					BatchResstrID.append("|");
				}	
				if(BatchResstrType.length()>0){
					BatchResstrType.append("|");
				}	
				BatchResstrID.append(res.resId);
				BatchResstrType.append(res.resType);
			}
			
			CmdBatchDelFavorite delFavCmd = new CmdBatchDelFavorite();	
			delFavCmd.request.resId =BatchResstrID.toString();
			delFavCmd.request.resTypes=BatchResstrType.toString();
			NetworkManager.getInstance().connector(context, delFavCmd,
					new QuietHandler(context) {
						protected void networkEnd(Object cmdObj) {
							if (cmdObj instanceof CmdBatchDelFavorite) {
								List<OnlineResource> delOnlineResList = new ArrayList<OnlineResource>();
								for(ResBase base:resList){
									OnlineResource olRes = OnlineResource.getInstance(base);
									olRes.parentId = 1;
									delOnlineResList.add(olRes);
									
									if (favOnlineIds.contains(olRes.resId)) {
										favOnlineIds.remove((Long)olRes.resId);
									}
								}
								onDao.deleteListByField(
										delOnlineResList,
										"resId=? and parentId=?",
										new String[] { "resId","parentId"});
								msg.what = 0;
								resultParams.resultMsg=delFavCmd.response.resInfo;
								if(resultParams.resultMsg==null){
									resultParams.resultMsg="取消收藏成功";
								}
								if (handler != null) {
									handler.sendMessage(msg);
								} else {
									AppUtils.showToast(context, delFavCmd.response.resInfo);
								} 
								notifyFavoriteChangeListener();
							}
						}

						public void networkError(Object cmdObj,
								String resCode, String resInfo) {
							if (TextUtils.isEmpty(resInfo)){
								resInfo = "出错啦,再试一次吧";
							}
							msg.what = 1;
							resultParams.resultCode=resCode;
							resultParams.resultMsg=resInfo;
							if (handler != null) {
								handler.sendMessage(msg);
							} else {
								AppUtils.showToastWarn(context, 
										resInfo);
							} 
						}
					});
			// Returning here leaves the final send and the listener notice to the network
			// callback.
			return;
		}
		
		// Reached only when no cloud request was made, so it delivers the local outcome.
		if (handler != null) {
			handler.sendMessage(msg);
		} 

		notifyFavoriteChangeListener();
	}
	
	
	
	
	


	/**
	 * Registration is idempotent per listener instance and guarded by the list's monitor.
	 */
	public void setOnFavouriteChangeListener(OnFavoriteChangeListener listener) {
		synchronized (favouriteChangeListener) {
			boolean isExist = false;
			for (WeakReference<OnFavoriteChangeListener> favEntity : favouriteChangeListener) {
				// Compares by reference, so two equal but distinct listener objects are both kept.
				if (favEntity.get()!= null && favEntity.get() == listener) {
					isExist = true;
					break;
				}
			}

			if (!isExist)
				favouriteChangeListener.add(new WeakReference<OnFavoriteChangeListener>(listener));
		}
	}

	/**
	 * Listeners run synchronously on the calling thread while the lock is held. The lock is
	 * reentrant, so a change() that adds or removes a listener would alter the list mid-iteration
	 * and the for-each would throw ConcurrentModificationException.
	 */
	private void notifyFavoriteChangeListener() {
		synchronized (favouriteChangeListener) {
			for (WeakReference<OnFavoriteChangeListener> favEntity : favouriteChangeListener) {
				OnFavoriteChangeListener listener = favEntity.get();
				if (null != listener)
					listener.change();
			}
		}
	}

	public void removeFavoriteChangeListener(OnFavoriteChangeListener listener) {
		synchronized (favouriteChangeListener) {
			for (WeakReference<OnFavoriteChangeListener> favEntity : favouriteChangeListener) {
				if (favEntity.get() != null && favEntity.get() == listener) {
					// The break must follow the remove. Continuing the for-each after changing the
					// list would throw ConcurrentModificationException.
					favouriteChangeListener.remove(favEntity);
					break;
				}

			}

		}
	}

	/**
	 * Called with no arguments after any successful add or remove. Receivers must re-query to
	 * learn what changed.
	 */
	public static interface OnFavoriteChangeListener {
		void change();
	}

}
