/*
 * Keeps the "My" screen and related screens in step with the logged-in user's server-side data.
 * The entry point is syncExecute, reached directly or after getUserPhoneNumTask has resolved the
 * phone number from the IMSI. syncExecute first pushes zero or local-only values to the MyFragment
 * handler, then fires asynchronous requests whose callbacks later post the real favorite and
 * playlist counts. The remaining private helpers pull playlists, listen history and favorites
 * through NetworkManager and upsert them into the OnlineResource table, each under a different
 * parentId, while holding the shared lock.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.utils.LogUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.CmdGetMyListenList;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.playlist.CmdGetMyPlaylistList;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.ImusicMainFragment;
import com.fenberen.musicplayer.util.FavoriteUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCommontService {
	/**
	 * Always holds the application context, replaced on every getInstance call, so the static
	 * reference does not pin an Activity.
	 */
	private static Context context;
	private static HomeCommontService instance;
	/**
	 * Monitor shared by the three network callbacks below, so their batches of OnlineResource
	 * writes run one batch at a time rather than interleaving.
	 */
	public static final Byte lock = 0;
	private static final String TAG = "HomeCommontService";

	/**
	 * Lazily creates the single instance; the stored context is refreshed on each call even when
	 * the instance already exists.
	 */
	public static HomeCommontService getInstance(Context cx) {
		if (instance == null)
			instance = new HomeCommontService();
		context = cx.getApplicationContext();
		return instance;
	}

	/**
	 * Resets the counters shown on the My screen before any server reply arrives. The asynchronous
	 * callbacks in getFavService and getMyPlaylistServices later overwrite these placeholders with
	 * messages 41 and 42.
	 */
	public void syncExecute() {
		try {
			
			MyFragment.FavPlaylistCount = 0;
			if (MyFragment.MyMainHander != null) {
				MyFragment.MyMainHander.obtainMessage(41, 0).sendToTarget();
				MyFragment.MyMainHander.obtainMessage(3333, 0).sendToTarget();
				// Until the server replies, message 42 carries only the local playlist count from
				// PlaylistTable.
				MyFragment.MyMainHander.obtainMessage(42, PlaylistTable.queryCountAll(context)).sendToTarget();
			}
			
			// With no saved user or an empty phone number, no server queries are sent and the
			// free-flow flag is cleared. The notifications below are still sent.
			if (ZXUserUtil.getLastUser() == null || TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
				PlayUtil.isFreeFlowUser = false;
			} else {
				
				/**
				 * 收藏数量
				 */
				getFavService();
				/**
				 * 获取我的歌单数量
				 */
				getMyPlaylistServices();
				
				ImusicApplication.getInstance().isScbUser(ZXUserUtil.getLastUser().getPhone());			
				ImusicApplication.getInstance().isHQUser(ZXUserUtil.getLastUser().getPhone());
				
				FavoriteUtil.refreshFavoriteList();//刷新红心列表
			}

			// These notifications are sent right after the requests are queued, not after they
			// complete, so receivers see the reset values first.
			if (MyFragment.MyMainHander != null)
				MyFragment.MyMainHander.sendEmptyMessage(40);
			if (ImusicMainFragment.MyMainHander != null)
				ImusicMainFragment.MyMainHander.sendEmptyMessage(0);
			if (HomeMainAcitivity.paySongReLoadCallBacks != null) {
				for (HomeMainAcitivity.PaySongReLoad reload : HomeMainAcitivity.paySongReLoadCallBacks) {
					// Each registered reload callback gets an empty Intent and code 0.
					reload.CallBack(new Intent(), 0);
				}
			}
		} catch (Exception e) {
			Log.e("HomeCommonService", e.getMessage());
		}
	}


	public void syncGetPhoneExecute() {
		getUserPhoneNumTask();
	}
	
	/**
	 * 查询收藏个数
	 */
	public void getFavService() {
		ZXUser user = ZXUserUtil.getLastUser();
		if (user == null || TextUtils.isEmpty(user.getPhone()))
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mdn", user.getPhone());
		params.put("startNum", "0");
		params.put("maxNum", "0");
		ImusicApplication.getInstance().getController().FavMusic(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int requestId, int resultCode, String filePath) {
				try {
					if (JsonParser.isSuccessResult(filePath)) {
						System.out.println(filePath);
						JSONObject obj = new JSONObject(filePath);
						String count = obj.getString("count");
						// A null or empty count is normalised to "0" before it is posted.
						if (count == null || "".equals(count))
							count = "0";
						
						if (MyFragment.MyMainHander != null) {
							MyFragment.MyMainHander.obtainMessage(41, count).sendToTarget();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int requestId, Exception e) {

			}
		});
	}
	
	/**
	 * 查询用户歌单信息
	 */
	private void getMyPlaylistServices() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);

		ImusicApplication.getInstance().getController().queryPlaylist(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int requestId, int resultCode, String filePath) {

				try {
					if (JsonParser.isSuccessResult(filePath)) {
						JSONObject obj = new JSONObject(filePath);
						if (!obj.isNull("albumInfoList")) {
							JSONArray arrayList = obj.getJSONArray("albumInfoList");
							if (MyFragment.MyMainHander != null) {
								// The posted total adds server playlists to local ones. For
								// example, 5 entries in albumInfoList plus 2 rows in PlaylistTable
								// posts 7.
								MyFragment.MyMainHander.obtainMessage(42, arrayList.length()+PlaylistTable.queryCountAll(context)).sendToTarget();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onException(int requestId, Exception e) {

			}
		});
	}
	
	/**
	 * 获取用户的登录号码
	 */
	public void getUserPhoneNumTask() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("imsi", PhoneUtil.getInstance(context).getIMSI());

		ImusicApplication.getInstance().getController().GetUserPhoneNum(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int requestId, int resultCode, String filePath) {
				try {
					JSONObject obj = new JSONObject(filePath);
					if (!obj.isNull("mobile")) {
						// The saved user is updated only when "mobile" is present and non-empty.
						// If there is no last user, the NullPointerException is caught and the
						// sync still runs.
						if (!"".equals(obj.optString("mobile"))) {
							String curruntUserPhoneNum = obj.optString("mobile");
							ZXUser user = ZXUserUtil.getLastUser();
							user.setPhone(curruntUserPhoneNum);
							ZXUserUtil.save(user);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				syncExecute();
			}

			@Override
			public void onException(int requestId, Exception e) {
				syncExecute();
			}
		});
	}
	
	
	/**
	 * Registers the current user using the account as both userId and thirdPartyId, with an empty
	 * password and operationType 1. The response is parsed but its result is not acted on.
	 */
	private void UserRegister(){
		ZXUser user = ZXUserUtil.getLastUser();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("userId", user.getAccount());
		params.put("thirdPartyId", user.getAccount());
		params.put("thirdPartyType", user.getLoginType() + "");
		params.put("imageUrl", user.getUserPic());
		params.put("userName", user.getNickName());
		params.put("sex", user.getGender());
		params.put("passWord", "");
		params.put("operationType", "1");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().UserRegister(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int requestId, int resultCode, String filePath) {
				try {
					JsonParser.isSuccessResult(filePath);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onException(int requestId, Exception e) {
				
			}
		});
	}
	
	/**
	 * Fetches the user's playlists with zero paging values and stores each one under parentId 3.
	 */
	private void getPlayList4Service() {
	 
		final CmdGetMyPlaylistList cmdGetMyPlaylistList = new CmdGetMyPlaylistList();
		cmdGetMyPlaylistList.request.loginAccountId = 0L;
		cmdGetMyPlaylistList.request.pageNum = 0;
		cmdGetMyPlaylistList.request.maxRows = 0;
		NetworkManager.getInstance().connector(context, cmdGetMyPlaylistList, new QuietHandler(context) {
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				Log.e("NetworkHandler", "networkError>> cmdObj:" + cmdObj + " resCode:" + resCode + " resInfo:" + resInfo);				
			}
	 
			@Override
			protected void networkEnd(Object cmdObj) {
	 
				List<PlayList> playLists = cmdGetMyPlaylistList.response.playlist;
	 
				List<ResBase> resBases = new ArrayList<ResBase>(playLists);
				if (playLists != null && playLists.size() > 0) {
					// The lock keeps these upserts from running at the same time as the
					// listen-history and favorite batches.
					synchronized (lock) {
						DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
						SQLiteDatabase db = dao.getWritableDataBase(OnlineResource.class);
						long i = 0;
						for (ResBase resBase : resBases) {
							long re = insertOrUpdate(context, resBase, 3);
							i += re;
						}
	 
						if (db != null) {
							db.close();
						}
	 
					}
				}
			}
		});
	}
	
	/**
	 * Fetches up to 100 listen-history entries from the first page and stores them under parentId
	 * 2.
	 */
	private void setListenHistory4Service() {
		final CmdGetMyListenList cmdGetMyListenList = new CmdGetMyListenList();
		cmdGetMyListenList.request.pageNum = 0;
		cmdGetMyListenList.request.maxRows = 100;
		NetworkManager.getInstance().connector(context, cmdGetMyListenList, new QuietHandler(context) {
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				Log.e("NetworkHandler", "networkError>> cmdObj:" + cmdObj + " resCode:" + resCode + " resInfo:" + resInfo);				
			}
	 
			@Override
			protected void networkEnd(Object cmdObj) {
				LogUtil.d("Sync", " sync network connect finished. current thread:" + Thread.currentThread());
	 
				List<ResBase> resBases = new ArrayList<ResBase>(cmdGetMyListenList.response.resList);
	 
	 
				// Nothing is written when the response list is empty.
				if (resBases != null && resBases.size() > 0) {
					synchronized (lock) {
						DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
						SQLiteDatabase db = dao.getWritableDataBase(OnlineResource.class);
	 
						long i = 0;
						for (ResBase resBase : resBases) {
							long re = insertOrUpdate(context, resBase, 2);
							i += re;
						}
	 
						if (db != null) {
							db.close();
						}
	 
					}
				}
			}
		});
	}
	
	/**
	 * Fetches favorites with resType 0 and stores them under parentId 1. Then, still inside the
	 * lock, it asks FavoriteManager to reload online data so it sees the new rows.
	 */
	private void setOnlineFav4Service() {
		final CmdGetFavoriteList cmdGetFavoriteList = new CmdGetFavoriteList();
		cmdGetFavoriteList.request.pageNum = 0;
		cmdGetFavoriteList.request.maxRows = 0;
		cmdGetFavoriteList.request.resType = 0;
		NetworkManager.getInstance().connector(context, cmdGetFavoriteList, new QuietHandler(context) {
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				Log.e("NetworkHandler", "networkError>> cmdObj:" + cmdObj + " resCode:" + resCode + " resInfo:" + resInfo);				
			}
			
			@Override
			protected void networkEnd(Object cmdObj) {
				List<ResBase> resBases = cmdGetFavoriteList.response.resList;
				if (resBases != null && resBases.size() > 0) {
					synchronized (lock) {
						DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
						SQLiteDatabase db = dao.getWritableDataBase(OnlineResource.class);
	 
						long i = 0;
						for (ResBase resBase : resBases) {
							long re = insertOrUpdate(context, resBase, 1);
							i += re;
						}
	 
						if (db != null) {
							db.close();
						}
						FavoriteManager.getInstance(context).prepareOnline();
					}
				}				
			}
		});
	}
	
	/**
	 * Converts a server resource into an OnlineResource tagged with parentId and runs beforeSave
	 * before persisting it. The upsert matches on both resId and parentId, so one resource may
	 * have one row per parentId but never duplicates within the same one. Returns the DAO's
	 * result.
	 */
	private long insertOrUpdate(Context context, ResBase latestResBase, long parentId){
		OnlineResource onlineResource = OnlineResource.getInstance(latestResBase);
		onlineResource.parentId = parentId;
		onlineResource.beforeSave();
		DefaultDAO dao = new DefaultDAO(context.getApplicationContext());
		long i = dao.insertOrUpdate(onlineResource, null, "resId=? and parentId=?", new String[] { String.valueOf(onlineResource.resId), String.valueOf(onlineResource.parentId) });		
		return i;
	}
	
	/**
	 * Deletes every OnlineResource row whose parentId is not 2 and whose resType is not 1. For
	 * example, a row with parentId 1 and resType 3 is removed, while any row with parentId 2 or
	 * resType 1 is kept. FavoriteManager is then refreshed, and the number of deleted rows is
	 * returned as reported by the DAO.
	 */
	public long cleanOnlineResource() {
		DefaultDAO dao = new DefaultDAO(context.getApplicationContext());		
		long i = dao.delete(OnlineResource.class, "parentId<>? and resType<>?",
				new String[] { "2", "1" });
		FavoriteManager.getInstance(context).prepareOnline();
		return i;
	}

}
