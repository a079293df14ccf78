/*
 * Manages the user's playlists: it reads them from the local OnlineResource table and sends
 * create, add-song, edit and delete commands to the server, mirroring each success into that
 * table. The read methods either return a list directly or run on a new Thread and post it to a
 * plain Handler under PLAYLIST_ALL or PLAYLIST_COUNT. The write methods build one Message holding
 * a MessageParams before the network call, fill it in inside the QuietHandler or ProgressHandler
 * callback, and send it to a PlayListHandler, which routes it to onSuccessed, onError or
 * onCanceled. Methods that save or delete whole playlists then call notifyPlayListChangeListener,
 * which reaches every registered listener through a static list of weak references.
 */
package com.telmerex.imusic.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.net.handler.ProgressHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.playlist.CmdAddSongToPlaylist;
import com.telmerex.net.imusic.playlist.CmdBatchAddSongToPlaylist;
import com.telmerex.net.imusic.playlist.CmdModifyPlayList;
import com.telmerex.net.imusic.playlist.CmdUserBatchDeletePlaylist;
import com.telmerex.net.imusic.playlist.CmdUserDeletePlaylist;
import com.telmerex.net.imusic.playlist.CmdUserPlaylistIssue;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayListManager {
	/**
	 * Set only by getInstacne; every DAO, toast, dialog and network call in this class uses it.
	 */
	public Context context = null;
	/**
	 * Shared instance, swapped for a new one whenever getInstacne is given a different Context.
	 */
	private static PlayListManager listManager = null;
	
	
	/**
	 * Message what codes for the plain Handler callbacks: PLAYLIST_COUNT carries the total in
	 * arg1, PLAYLIST_ALL carries the result list in obj.
	 */
	public static final int	PLAYLIST_COUNT	= 500;
	public static final int PLAYLIST_ALL	= 501;
	

	/**
	 * Receives the results of the network-backed methods; each of them puts a MessageParams in obj
	 * and one of the MSG_ codes below in what.
	 */
	public abstract static class PlayListHandler extends Handler {
		public static final int MSG_SUCCESSED = 0;
		public static final int MSG_FAILURED = 1;
		public static final int MSG_CANCELED = 2;
		
		public PlayListHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Object msgParams = msg.obj;
			// Messages without a MessageParams payload are dropped before reaching any callback,
			// so posting an unrelated Message to this handler is harmless.
			if(msgParams == null || !(msgParams instanceof MessageParams)) {
				return;
			}
			
			MessageParams params = (MessageParams)msgParams;
			switch(msg.what){
			case MSG_SUCCESSED:
				onSuccessed(params.resultObj, params.strMsg);
				break;
			case MSG_FAILURED:
				onError(params.resultObj, params.strMsg);
				break;
			case MSG_CANCELED:
				onCanceled(params.resultObj, params.strMsg);
				break;
			}
			// Runs after the matching callback, so any handleMessage override beyond this class
			// sees the message once the callbacks are done.
			super.handleMessage(msg);
		}
		
		public abstract void onError(Object resultObj, String strMsg);
		public abstract void onCanceled(Object resultObj, String strMsg);
		public abstract void onSuccessed(Object resultObj, String strMsg);

		/**
		 * Payload for PlayListHandler messages: resultObj is the method's result, such as a
		 * PlayList or an insert count, and strMsg is the text to show.
		 */
		public static class MessageParams {
			public Object resultObj = null;
			public String strMsg = null;
			
			public MessageParams() {

			}

			public MessageParams(Object result, String strMessage) {
				resultObj = result;
				strMsg = strMessage;
			}
		}
	}

	
	/**
	 * Compared by identity: passing a different Context replaces the instance, while the static
	 * listener list below is kept across replacements.
	 */
	public static PlayListManager getInstacne(Context context) {
		if (listManager == null || listManager.context != context) {
			listManager = new PlayListManager();
			listManager.context = context;
		}
		return listManager;
	}
	
	/**
	 * Delegates entirely to FavoriteManager, asking whether the id is stored as an online
	 * favourite.
	 */
	public boolean isExist(long playListId) {
		return FavoriteManager.getInstance(context).hasOnlineFavourite(playListId);
	}
	
	/**
	 * 获取所有歌单或专辑
	 * @param handler
	 */
	public void getAllPlayList(final Handler handler) {
		// Runs both queries off the calling thread; the result comes back only as a PLAYLIST_ALL
		// message, never as a return value.
		new Thread() {
			@Override
			public void run() {
				List<ResBase> resutList = new ArrayList<ResBase>();
				//获取所有歌单
				List<OnlineResource> queryList = new ArrayList<OnlineResource>();
				List<OnlineResource> queryListOne = new DefaultDAO(context).queryToModel(OnlineResource.class, true,"parentId=?", 
						new String[]{"3"},"saveDate desc");
				List<OnlineResource> queryListtow =  new DefaultDAO(context).queryToModel(OnlineResource.class, true,"parentId=? and resType<>?", 
						new String[]{"1", "5"},"saveDate desc");
				// Each query is sorted by saveDate desc on its own, so after merging, every
				// parentId 3 row comes before every row from the second query, whatever its date.
				queryList.addAll(queryListOne);
				queryList.addAll(queryListtow);
				if (queryList!=null && queryList.size()>0) {
					for (OnlineResource dbRes : queryList) {
						ResBase res = dbRes.getResourceObject();
						if (res != null) {
							resutList.add(res);
						}
					}
				}
				if (handler != null) {
					// obtainMessage puts the list in obj; handlers read it by casting obj to
					// List<ResBase>.
					handler.obtainMessage(PlayListManager.PLAYLIST_ALL, resutList).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * 获取收藏目录
	 */
	public List<ResBase> getFavouriteCatalogs() {
		// Runs on the caller's thread and returns directly; rows whose getResourceObject gives
		// null are skipped.
		DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
		List<ResBase> resultList = new ArrayList<ResBase>();
		List<OnlineResource> favResList = dao.queryToModel(OnlineResource.class, true, "parentId=?", 
				new String[]{String.valueOf(OnlineResource.GROUP_FAVOURITE)},"saveDate desc");
		if (favResList!=null && favResList.size()>0) {
			for (OnlineResource onlineResource : favResList) {
				// Rows with resType 5 are left out of the favourite catalogs.
				if(onlineResource.resType != 5){
					ResBase res = onlineResource.getResourceObject();
					if (res != null) {
						resultList.add(res);
					}
				}
			}
		}
		return resultList;
	}
	
	
	/**
	 * 获取所有本人创建的歌单列表(包括未发布、发布、下载列表)
	 */
	public void getAllMyPlayList(final Handler handler) {
		// Background wrapper around the synchronous overload below, posting its list as
		// PLAYLIST_ALL.
		new Thread() {
			@Override
			public void run() {
				List<PlayList> resutList = getAllMyPlayList();
				if (handler != null) {
					handler.obtainMessage(PlayListManager.PLAYLIST_ALL, resutList).sendToTarget();
				}
			}
		}.start();
	}
	

	/**
	 * 获取所有本人创建的歌单列表(包括未发布、发布、下载列表)
	 */
	public List<PlayList> getAllMyPlayList() {
		List<PlayList> resutList = new ArrayList<PlayList>();
		// Ordered by name, ascending, unlike the date order used by getAllPlayList.
		List<OnlineResource> queryList = new DefaultDAO(context).queryToModel(OnlineResource.class, true,
				"parentId=?", new String[] { String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST) },
				"resName asc");
		if (queryList != null && queryList.size() > 0) {
			for (OnlineResource dbRes : queryList) {
				ResBase res = dbRes.getResourceObject();
				// Only rows that turn into PlayList objects are kept; other resource types under
				// this parent are skipped.
				if (res != null && res instanceof PlayList) {
					resutList.add((PlayList) res);
				}
			}
		}
		return resutList;
	}

	/**
	 * 保存歌单到本地
	 * @param playList
	 */
	private void savePlayList2Local(final PlayList playList, final List<ResBase> ringList){
		// Uses the application context so the DAO does not hold the Context this instance was
		// created with.
		DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
		OnlineResource onlineResource = OnlineResource.getInstance(playList);
		onlineResource.beforeSave();//保存前处理一下
		onlineResource.parentId = OnlineResource.GROUP_MY_PLAY_LIST;
		// Upserts the playlist row, matched on its resId and the GROUP_MY_PLAY_LIST parent.
		dao.insertOrUpdate(onlineResource, null, "resId=? and parentId=?", 
				new String[]{String.valueOf(onlineResource.resId), String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)});
		
		// Removes every stored song row under this playlist first, so after the loop the stored
		// songs are exactly ringList; when ringList is null and resId is positive, the playlist is
		// left with no song rows.
		if(playList.resId > 0){
			//先删除重复数据
			dao.delete(OnlineResource.class, "parentId=?", new String[]{String.valueOf(playList.resId)});
		}
		
		if(ringList != null){
			for(ResBase res : ringList){
				OnlineResource olRing = OnlineResource.getInstance(res);
				olRing.beforeSave();
				olRing.parentId = playList.resId;
				// Each song row is matched on, and stored under, the playlist's resId.
				dao.insertOrUpdate(olRing, null, "resId=? and parentId=?", 
						new String[]{String.valueOf(res.resId), String.valueOf(playList.resId)});
			}
		}
		
		// Runs on whichever thread delivered the network callback, so listeners get change()
		// there.
		notifyPlayListChangeListener();
	}
	
	
	
	/**
	 * 发布歌单
	 * @param playList
	 * @param isEmptyList 是否是空白歌单
	 * @param handler
	 */
	public void issueMyPlayList(final PlayList playList, final boolean isEmptyList, final PlayListHandler handler){
		// Created before the call and captured by both callbacks, so whichever callback runs fills
		// in and sends this same Message.
		final Message resultMsg = new Message();
		final PlayListHandler.MessageParams resultParams = new PlayListHandler.MessageParams();
		resultMsg.obj = resultParams;

		// A null playlist fails at once with MSG_FAILURED, without any network call.
		if(playList == null){
			Log.e("GeDanManager", "Can't put music to the GeDan,the gedan's id is not usable");
			resultMsg.what = PlayListHandler.MSG_FAILURED;
			resultParams.strMsg = "出错啦,无法发布歌单";
			if(handler != null){
				handler.sendMessage(resultMsg);
			}
			return;
		}
		
		CmdUserPlaylistIssue cmdUserPlaylistIssue = new CmdUserPlaylistIssue();
		cmdUserPlaylistIssue.request.resId = playList.resId;
		cmdUserPlaylistIssue.request.name = playList.resName;
		cmdUserPlaylistIssue.request.describe = playList.resDesc;
		cmdUserPlaylistIssue.request.isPublic = playList.isPublic;
		cmdUserPlaylistIssue.request.label = playList.tags;
		String	picPath	= playList.getDefaultBigPic();
		// Only a path starting with "/" is read as a local file and uploaded as the picture; any
		// other value sends no picture.
		if(picPath!=null && picPath.startsWith("/"))
		{
			try {
				cmdUserPlaylistIssue.request.pics = new File(picPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StringBuilder sb = new StringBuilder();
		// Song ids are joined with commas and the trailing comma is removed: children with resIds
		// 7 and 9 give "7,9". With isEmptyList true the string stays empty.
		if(!isEmptyList){
			for (ResBase resBase : playList.childrens) {
				sb.append("" + resBase.resId + ",");
			}
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		cmdUserPlaylistIssue.request.songId = sb.toString();
		NetworkManager.getInstance().connector(context, cmdUserPlaylistIssue, new QuietHandler(context){
			@Override
			protected void networkEnd(Object cmdObj) {
				// When cmdObj is some other type, the message is still sent with what at its
				// default of 0, which PlayListHandler reads as MSG_SUCCESSED with null fields.
				if(cmdObj instanceof CmdUserPlaylistIssue){
					resultMsg.what = PlayListHandler.MSG_SUCCESSED;
					PlayList resultPlaylist = ((CmdUserPlaylistIssue) cmdObj).response.playlist;
					// Stores the playlist returned by the server together with the songs of the
					// request's playlist, so the local rows use the server's resId.
					savePlayList2Local(resultPlaylist, playList.childrens);
					resultParams.strMsg = cmdUserPlaylistIssue.response.resInfo;
					// Falls back to a fixed success text when the server gives an empty resInfo.
					resultParams.strMsg  = TextUtils.isEmpty(resultParams.strMsg)?"发布歌单成功":resultParams.strMsg;
					resultParams.resultObj = resultPlaylist;
				}
				
				if(handler != null){
					handler.sendMessage(resultMsg);
				}
			}
			
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				// Only networkError sends MSG_FAILURED; an empty resInfo is replaced by a fixed
				// failure text.
				resultMsg.what = PlayListHandler.MSG_FAILURED;
				resultParams.strMsg = TextUtils.isEmpty(resInfo)?"发布歌单失败":resInfo;
				if(handler != null){
					handler.sendMessage(resultMsg);
				}
			}
		});
	}
	
	
	/**
	 * 新增分享歌单
	 * @param playlist		分享的歌单
	 * @param isEmptyMusic 	是否是空歌单
	 * @param handler
	 */
	public void addNewPlayList(PlayList playlist, final boolean isEmptyMusic, final PlayListHandler handler){
		// Both the offline check and the login check end with just a toast; the handler receives
		// no message in either case.
		if(!NetworkUtil.isNetworkConnectivity(context)){//判断网络是否可用
			AppUtils.showToast(context, "网络不可用！");
			return ;
		}else{
			UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
			// Counts as logged in when loginAccountId is positive, or when the mobile number has
			// at least 11 characters and differs from the fixed literal.
			if(userInfo.loginAccountId <= 0 && (userInfo.mobile == null || userInfo.mobile.length() < 11 || userInfo.mobile.equals("00000000000"))){
				//没有注册用户时，提示登陆
				AppUtils.showToast(context, "您还没有登录，请先登录！");
				return ;
			}
		}

		// A null playlist is replaced with an empty one, so the dialog callback always has an
		// object to receive the typed name.
		final PlayList finalPlaylist = playlist == null? new PlayList(): playlist;
		
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		EditText txtInput = new EditText(context);
		// The margins are set only after addView, because the cast needs the
		// LinearLayout.LayoutParams that the container gives the child when it is added.
		container.addView(txtInput);
		((LinearLayout.LayoutParams) txtInput.getLayoutParams()).leftMargin = PhoneUtil.getInstance(context).dp2px(10);
		((LinearLayout.LayoutParams) txtInput.getLayoutParams()).rightMargin = PhoneUtil.getInstance(context).dp2px(10);
		((LinearLayout.LayoutParams) txtInput.getLayoutParams()).topMargin = PhoneUtil.getInstance(context).dp2px(16);
		((LinearLayout.LayoutParams) txtInput.getLayoutParams()).bottomMargin = PhoneUtil.getInstance(context).dp2px(16);
		txtInput.setSingleLine();
		// Caps the name at 200 characters as it is typed.
		txtInput.setFilters(new InputFilter[] { 
	            new InputFilter.LengthFilter(200)//限制最大输入
	    });
		DialogManager.showDialog(context, "新建歌单", "NONE", container, "确定", 
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						String newTitle = txtInput.getText().toString();
						// Whitespace-only names are rejected, though a name that passes is used
						// untrimmed, with its spaces.
						if (newTitle == null || newTitle.trim().length()==0) {
							AppUtils.showToast(context, "还没有输入新歌单的名字");
							return false;
						}
						// This one literal name is rejected as already existing, without a
						// database lookup.
						if("我喜欢的".equals(newTitle)){
							AppUtils.showToast(context,"歌单名已存在");
							return false;
						}
						//验证歌单名是否存在
						DefaultDAO dao = new DefaultDAO(context);
						// Compares the exact text against stored playlist names under
						// GROUP_MY_PLAY_LIST, so names differing only in spaces or case pass.
						int isExist = dao.queryCount(OnlineResource.class, true, "resName=? and parentId=?"
								, new String[]{newTitle, String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)}, null);
						if (isExist>0) {
							AppUtils.showToast(context, "歌单名已存在");
							return false;
						} else {
							finalPlaylist.resName = newTitle;
							
							// The server is sent a new PlayList carrying only the name and, unless
							// isEmptyMusic, the children; other fields of the given playlist are
							// not sent.
							final PlayList mPlayList = new PlayList();
							mPlayList.resName = finalPlaylist.resName;
							if(!isEmptyMusic){
								mPlayList.childrens = finalPlaylist.childrens;
							}
							// Results reach the caller's handler through issueMyPlayList.
							PlayListManager.getInstacne(context).issueMyPlayList(mPlayList, isEmptyMusic, handler);
					    }
						return true;
					}
				},null, null, null, false);
	}
	
	/**
	 * 批量添加歌曲到歌单
	 * @param playList 
	 * @param resList
	 * @param handler
	 */
	public void batchAddPlayList(final PlayList playList, final List<ResBase> resList, final PlayListHandler handler){
		// The same Message and MessageParams are shared by the early failure paths and both
		// network callbacks.
		final Message resultMsg = new Message();
		final PlayListHandler.MessageParams resultParams = new PlayListHandler.MessageParams();
		resultMsg.obj = resultParams;

		// A null playlist, a null list or an empty list fails at once, with no network call.
		if(playList == null || resList == null || resList.size()<1){
			Log.e("GeDanManager", "Can't put music to the GeDan,the gedan's id is not usable");
			resultMsg.what = PlayListHandler.MSG_FAILURED;
			resultParams.strMsg = "出错啦,无法添加";
			if(handler != null){
				handler.sendMessage(resultMsg);
			}
			return;
		}
		
		final ArrayList<OnlineResource> resources = new ArrayList<OnlineResource>();
		DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
		
		int size = 0;
		StringBuffer buffer = new StringBuffer();
		// Runs one count query per song on the caller's thread; each check reads stored rows only,
		// so an id repeated within resList is queued once for every repeat.
		for(ResBase res : resList){
			int isExist = dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?"
					, new String[]{String.valueOf(res.resId), String.valueOf(playList.resId)}, null);
			// Only songs not yet stored under this playlist are queued. For ids 4, 5 and 6 with 5
			// already stored, size becomes 2 and the request carries "4,6".
			if(isExist < 1){
				size ++;
				OnlineResource or = OnlineResource.getInstance(res);
				or.beforeSave();
				or.parentId = playList.resId;
				resources.add(or);
				buffer.append(res.resId + ",");
			}
		}
		
		// When every song is already stored, it fails with no network call.
		if(size < 1){
			//所有歌曲重复
			resultMsg.what = PlayListHandler.MSG_FAILURED;
			resultParams.strMsg = "歌曲已经存在于该歌单";
			if(handler != null){
				handler.sendMessage(resultMsg);
			}
			return ;
		}
		
		String resIds = buffer.toString();
		// Removes the trailing comma left by the loop above.
		if(resIds.length() > 0){
			resIds = resIds.substring(0, resIds.length() - 1);
		}
		CmdBatchAddSongToPlaylist cmdBatchAdd = new CmdBatchAddSongToPlaylist();
		cmdBatchAdd.request.resId = playList.resId;
		cmdBatchAdd.request.songList = resIds;
		NetworkManager.getInstance().connector(context, cmdBatchAdd, new QuietHandler(context){
			@Override
			protected void networkEnd(Object cmdObj) {
				if(cmdObj instanceof CmdBatchAddSongToPlaylist){
					CmdBatchAddSongToPlaylist cmdList = (CmdBatchAddSongToPlaylist)cmdObj;
					PlayList resultPlayList = cmdList.response.playlist;
					OnlineResource onlineResource = OnlineResource.getInstance(resultPlayList);
					onlineResource.beforeSave();//保存前处理一下
					onlineResource.parentId = OnlineResource.GROUP_MY_PLAY_LIST;
					
					// The new song rows are written only after the server confirms; the row list
					// was built before the request, using the playlist's own resId as parent.
					long count = dao.insertList(resources);
					dao.insertOrUpdate(onlineResource, null, "resId=? and parentId=?", 
							new String[]{String.valueOf(resultPlayList.resId), String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)});
					
					resultMsg.what = PlayListHandler.MSG_SUCCESSED;
					resultParams.strMsg = cmdList.response.resInfo;
					// The count returned by insertList is passed on as the result object.
					resultParams.resultObj = count;
					if(handler != null){
						handler.sendMessage(resultMsg);
					}
				}
			}
			
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				resultMsg.what = PlayListHandler.MSG_FAILURED;
				resultParams.strMsg = resInfo;
				if(handler != null){
					handler.sendMessage(resultMsg);
				}
			}
		});
	}
	
	/**
	 * 向我的歌单里添加歌曲
	 * @param playList
	 * @param song
	 * @param handler
	 */
	public void addMusicToMyPlayList(final PlayList playList, final ResBase song, final PlayListHandler handler){
		final Message resultMsg = new Message();
		final PlayListHandler.MessageParams resultParams = new PlayListHandler.MessageParams();
		resultMsg.obj = resultParams;

		// A zero resId on either the playlist or the song fails before any lookup or request.
		if(playList == null || playList.resId == 0 || song == null || song.resId == 0){
			Log.e("GeDanManager", "Can't put music to the GeDan,the gedan's id is not usable");
			resultMsg.what = PlayListHandler.MSG_FAILURED;
			resultParams.strMsg = "出错啦,无法发布歌单";
			if(handler != null){
				handler.sendMessage(resultMsg);
			}
			return;
		}
		final DefaultDAO dao = new DefaultDAO(context);
		// Refuses a song already stored under this playlist, with no network call.
		int isExist = dao.queryCount(OnlineResource.class, true, "resId=? and parentId=?"
				, new String[]{String.valueOf(song.resId), String.valueOf(playList.resId)}, null);
		if (isExist>0) {
			//歌曲重复
			resultMsg.what = PlayListHandler.MSG_FAILURED;
			resultParams.strMsg = "歌曲已经存在于该歌单";
			if(handler != null){
				handler.sendMessage(resultMsg);
			}
			return;
		}
		
		CmdAddSongToPlaylist cmdAddSongToPlaylist = new CmdAddSongToPlaylist();
		cmdAddSongToPlaylist.request.resId = playList.resId;
		cmdAddSongToPlaylist.request.songId = song.resId;
		NetworkManager.getInstance().connector(context, cmdAddSongToPlaylist, new QuietHandler(context){
			@Override
			protected void networkEnd(Object cmdObj) {
				if(cmdObj instanceof CmdAddSongToPlaylist){
					PlayList resultPlayList = ((CmdAddSongToPlaylist) cmdObj).response.playlist;
					OnlineResource onlineResource = OnlineResource.getInstance(resultPlayList);
					onlineResource.beforeSave();//保存前处理一下
					onlineResource.parentId = OnlineResource.GROUP_MY_PLAY_LIST;
					
					OnlineResource onlineRes = OnlineResource.getInstance(song);
					onlineRes.beforeSave();
					// The song row is stored under the resId returned by the server, not under the
					// one passed in.
					onlineRes.parentId = resultPlayList.resId;
					
					// resultObj gets the value returned by dao.insert for the song row.
					long count = dao.insert(onlineRes);
					dao.insertOrUpdate(onlineResource, null, "resId=? and parentId=?", 
							new String[]{String.valueOf(resultPlayList.resId), String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)});
					
					resultMsg.what = PlayListHandler.MSG_SUCCESSED;
					resultParams.strMsg = cmdAddSongToPlaylist.response.resInfo;
					resultParams.resultObj = count;
					if(handler != null){
						handler.sendMessage(resultMsg);
					}
				}
			}
			
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				resultMsg.what = PlayListHandler.MSG_FAILURED;
				resultParams.strMsg = resInfo;
				if(handler != null){
					handler.sendMessage(resultMsg);
				}
			}
		});
	}
	
	/**
	 * 批量删除我创建的歌单
	 * @param playlistIds 存放所有要删除的歌单ID的list
	 * @param handler
	 */
	public void deleteMyPlayList(final List<Long> playlistIds, final PlayListHandler handler){
		final Message rstMsg = new Message();
		final PlayListHandler.MessageParams rstParams = new PlayListHandler.MessageParams();
		rstMsg.obj = rstParams;
		// A null or empty id list skips the network call and fails in the else branch below.
		if(playlistIds != null && playlistIds.size() >= 1){
			StringBuffer buffer = new StringBuffer();
			for(Long id :playlistIds){
				buffer.append(id + ",");
			}
			String dateIds = buffer.toString();
			// Joins the ids with commas: ids 3 and 8 give "3,8".
			if(dateIds.length() > 0){
				dateIds = dateIds.substring(0, dateIds.length() - 1);
			}
			final CmdUserBatchDeletePlaylist cmdBatchDate = new CmdUserBatchDeletePlaylist();
			cmdBatchDate.request.resIdList = dateIds;
			NetworkManager.getInstance().connector(context, cmdBatchDate, new ProgressHandler(context, null){
				@Override
				protected void networkEnd(Object cmdObj) {
					super.networkEnd(cmdObj);
					
					DefaultDAO dao = new DefaultDAO(context);
					// For each id, first deletes the song rows under that playlist, then the
					// playlist row itself under GROUP_MY_PLAY_LIST.
					for(Long id : playlistIds){
						dao.delete(OnlineResource.class, "parentId=?", new String[]{String.valueOf(id)});
						dao.delete(OnlineResource.class, "resId=? and parentId=?", 
								new String[]{String.valueOf(id), String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)});
					}
					rstMsg.what = PlayListHandler.MSG_SUCCESSED;
					rstParams.strMsg = cmdBatchDate.response.resInfo;
					if(handler != null){
						handler.sendMessage(rstMsg);
					}
					
					// Listeners are notified after the handler's message has been sent.
					notifyPlayListChangeListener();
				}
				
				@Override
				public void networkError(Object cmdObj, String resCode, String resInfo) {
					super.networkError(cmdObj, resCode, resInfo);
					rstMsg.what = PlayListHandler.MSG_FAILURED;
					rstParams.strMsg = resInfo;
					if(handler != null){
						handler.sendMessage(rstMsg);
					}
				}
			});
		}else{
			rstMsg.what = PlayListHandler.MSG_FAILURED;
			rstParams.strMsg = "需要删除的歌单不能为空";
			if(handler != null){
				handler.sendMessage(rstMsg);
			}
		}
	}
	
	/**
	 * 删除我创建的歌单
	 * @param playlistID  歌单的resId
	 * @param deleteIssue false不下发,true下发
	 * @param handler
	 */
	public void deleteMyPlayList(final Long playlistID, final boolean deleteIssue, final PlayListHandler handler){
		final Message rstMsg = new Message();
		final PlayListHandler.MessageParams rstParams = new PlayListHandler.MessageParams();
		rstMsg.obj = rstParams;
		
		// Rejects id 0 with no network call; the Long is unboxed for this comparison.
		if(playlistID == 0){
			rstMsg.what = PlayListHandler.MSG_FAILURED;
			rstParams.strMsg = "出错啦,再试一次";
			if(handler != null){
				handler.sendMessage(rstMsg);
			}
			return ;
		}
		
		final CmdUserDeletePlaylist cmdUserDeletePlaylist = new CmdUserDeletePlaylist();
		cmdUserDeletePlaylist.request.resId = playlistID;
		// The boolean is sent as 1 or 0.
		cmdUserDeletePlaylist.request.deleteIssue = deleteIssue?1:0;
		NetworkManager.getInstance().connector(context, cmdUserDeletePlaylist, new ProgressHandler(context, null){
			@Override
			protected void networkEnd(Object cmdObj) {
				super.networkEnd(cmdObj);

				DefaultDAO dao = new DefaultDAO(context);
				// Deletes in the same order as the batch version: song rows first, then the
				// playlist row.
				dao.delete(OnlineResource.class, "parentId=?", new String[]{String.valueOf(playlistID)});
				dao.delete(OnlineResource.class, "resId=? and parentId=?", 
						new String[]{String.valueOf(playlistID), String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)});
				
				rstMsg.what = PlayListHandler.MSG_SUCCESSED;
				rstParams.strMsg = cmdUserDeletePlaylist.response.resInfo;
				if(handler != null){
					handler.sendMessage(rstMsg);
				}
				
				notifyPlayListChangeListener();
			}
			
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				rstMsg.what = PlayListHandler.MSG_FAILURED;
				rstParams.strMsg = cmdUserDeletePlaylist.response.resInfo;
				if(handler != null){
					handler.sendMessage(rstMsg);
				}
			}
		});
	}
	
	/**
	 * 编辑歌单详细信息
	 * @param playList
	 * @param handler
	 */
	public void editMyPlayListProperties(final PlayList playList, final PlayListHandler handler){
		final Message rstMsg = new Message();
		final PlayListHandler.MessageParams rstParams = new PlayListHandler.MessageParams();
		rstMsg.obj = rstParams;
		if(playList == null || playList.resId == 0){
			rstMsg.what = PlayListHandler.MSG_FAILURED;
			rstParams.strMsg = "出错啦,再试一次";
			if(handler != null){
				handler.sendMessage(rstMsg);
			}
			return ;
		}
		
		final CmdModifyPlayList cmdModifyPlayList = new CmdModifyPlayList();
		cmdModifyPlayList.request.resId = playList.resId;
		cmdModifyPlayList.request.name = playList.resName;
		cmdModifyPlayList.request.describe = playList.resDesc;
		cmdModifyPlayList.request.label = playList.tags;
		cmdModifyPlayList.request.isPublic = playList.isPublic;
		NetworkManager.getInstance().connector(context, cmdModifyPlayList, new ProgressHandler(context, null){
			@Override
			protected void networkEnd(Object cmdObj) {
				super.networkEnd(cmdObj);
				
				PlayList newPlayList = cmdModifyPlayList.response.playlist;
				OnlineResource olPlayList = OnlineResource.getInstance(newPlayList);
				// Here resJson is set directly from toJSON instead of through beforeSave, as the
				// other save paths do.
				olPlayList.resJson = newPlayList.toJSON(null).toString();
				olPlayList.parentId = OnlineResource.GROUP_MY_PLAY_LIST;
				DefaultDAO dao = new DefaultDAO(context);
				// Only the playlist row is replaced; its stored song rows are left unchanged.
				dao.insertOrUpdate(olPlayList, null, "resId=? and parentId=?", 
						new String[]{String.valueOf(newPlayList.resId), String.valueOf(OnlineResource.GROUP_MY_PLAY_LIST)});
				
				rstMsg.what = PlayListHandler.MSG_SUCCESSED;
				rstParams.strMsg = cmdModifyPlayList.response.resInfo;
				rstParams.resultObj = newPlayList;
				if(handler != null){
					handler.sendMessage(rstMsg);
				}
				
			}
			
			@Override
			public void networkError(Object cmdObj, String resCode, String resInfo) {
				super.networkError(cmdObj, resCode, resInfo);
				rstMsg.what = PlayListHandler.MSG_FAILURED;
				rstParams.strMsg = resInfo;
				if(handler != null){
					handler.sendMessage(rstMsg);
				}
			}
		});
	}
	
	
	/**
	 * 获取歌单个数 
	 * @param handler
	 */
	public void getPlayListCount(final Handler handler) {
		new Thread(){
			@Override
			public void run() {
	    		int catalogCount = 0;
	    		int myPlayListCount = 0;
	    		// Counts with the same two filters that getAllPlayList reads, so the total matches
	    		// the rows it loads before rows with no resource object are dropped.
	    		DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
		    	//获取创建或收藏的歌单个数
	    		catalogCount = dao.queryCount(OnlineResource.class, true, "parentId=?"
					, new String[]{"3"}, null);
	    		
	    		myPlayListCount = dao.queryCount(OnlineResource.class, true, "parentId=? and resType<>?"
					, new String[]{"1", "5"}, null);
	    		
	    		if(handler != null){
	    			// The sum goes in arg1 and arg2 is always 0; for example, 4 rows under
	    			// parentId 3 and 6 matching rows under parentId 1 post 10.
	    			handler.obtainMessage(PlayListManager.PLAYLIST_COUNT, catalogCount + myPlayListCount, 0).sendToTarget();
	    		}
			}
		}.start();
	}

	
	public interface OnPlayListChangeListener{
		public void change();
	}
	
	/**
	 * Static, so listeners registered through any instance survive getInstacne creating a new one;
	 * weak references let a listener be collected without removing it first.
	 */
	private  static  List<WeakReference<OnPlayListChangeListener>> playListChangeListener = new ArrayList<WeakReference<OnPlayListChangeListener>>();//播放列表变更监听器
	
	/**
	 * 设置播放列表变更监听器
	 * @param listener
	 */
	public void setOnPlayListChangeListener(OnPlayListChangeListener listener){
		// Identity check: the same object is registered at most once, while entries whose referent
		// has been collected are skipped and stay in the list.
		synchronized (playListChangeListener) {
			
			boolean isExist = false;
			for(WeakReference<OnPlayListChangeListener> refListener : playListChangeListener){
				if(refListener.get() != null){
					if(refListener.get() == listener){
						isExist = true;
						break;
					}
				}
			}

			if(!isExist){
				playListChangeListener.add(new WeakReference<OnPlayListChangeListener>(listener));
			}
		}
	}
	
	/**
	 * 通知所有播放列表变更监听器
	 */
	public void notifyPlayListChangeListener(){
		// change() is called while the list lock is held, on whichever thread called this method.
		synchronized (playListChangeListener) {
			for(WeakReference<OnPlayListChangeListener> refListener : playListChangeListener){
				OnPlayListChangeListener listener = refListener.get();
				if(listener != null){
					listener.change();
				}
			}
		}
	}

	/**
	 * 移除播放列表变更监听器
	 * @param listener
	 */
	public void removePlayListChangeListener(OnPlayListChangeListener listener){
		synchronized (playListChangeListener) {
			
			
			for(WeakReference<OnPlayListChangeListener> refListener : playListChangeListener){
				if(refListener.get() != null){
					if(refListener.get() ==listener){
						// Breaking right after the removal ends the loop, so the iterator is never
						// advanced over the list it has just changed.
						playListChangeListener.remove(refListener);
						break;
					}
				}
			}
		}
	}
}
