/*
 * Adds and removes songs in the current user's server-side favorites, and keeps a static in-memory
 * copy of that list. favoriteSong and deleteFavoriteSong first check the last user's phone and
 * account, then post through the application controller and report back through ResultListener. On
 * success they call refreshFavoriteList, which downloads the whole list, rebuilds songList and
 * pushes the result to the MyFragment and FavMusicFragment handlers. getFavoriteList and
 * isCollectSong read that same shared list, so their answers reflect the last completed refresh.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.my.FavMusicFragment;
import com.fenberen.musicplayer.ui.my.MyFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏相关的工具类
 * 
 */
public class FavoriteUtil {
	/**
	 * Message passed to ResultListener.onFail on every failure path of both add and delete.
	 */
	static String failfavoriteText =  "操作失败，请您再试！";
	static String notchinatelText =  "请使用电信卡或登录后绑定电信卡使用该业务！";
	/**
	 * Shared cache filled by refreshFavoriteList and read by getFavoriteList and isCollectSong.
	 */
	private static List<PlayModel> songList = new ArrayList<PlayModel>();

	/**
	 * A request that reaches a response or exception callback invokes exactly one of these
	 * methods; the dialog branches invoke neither.
	 */
	public interface ResultListener {
		void onFail(String msg);

		void onSuccess();
	}

	/**
	 * 收藏歌曲
	 */
	public static void favoriteSong(final Activity mContext,
			final PlayModel model, final ResultListener callback) {
		
		// An account without a phone asks the user to bind one, and neither phone nor account asks
		// the user to log in; only a non-empty phone leads to the request, because the phone is
		// sent as mdn.
		if ((TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) && (!TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount()))) {
			DialogUtil.showGoBindPhone(mContext);
		}else if(TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())){	
			DialogUtil.showGoToLogin(mContext);
		}else{
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mdn", ZXUserUtil.getLastUser().getPhone());
				params.put("mdmcId", "" + model.resID);
				String mContent="";
		    	// The singer name is URL-encoded here and again when it is put, so "a b" becomes
		    	// "a+b" and then "a%2Bb"; a null name sends an empty string.
		    	if(model.songerName!=null){
		    		mContent = URLEncoder.encode(new String(model.songerName.toString().getBytes("UTF-8")), "UTF-8");
		    	}

				params.put("singerName",URLEncoder.encode(mContent,"UTF-8"));
		    	String mSongNameContent="";
		    	if(model.musicName!=null){
		    		mSongNameContent = URLEncoder.encode(new String(model.musicName.toString().getBytes("UTF-8")), "UTF-8");
		    	}
				// The one-argument encode uses the platform charset, but its input is already the
				// ASCII output of the first encode, so the charset does not change the result.
				params.put("songName", URLEncoder.encode(mSongNameContent));
				ImusicApplication.getInstance().getController()
						.queryCollectMusic(params, new OnHttpPostListener() {

							@Override
							public void onHttpRespondContent(int arg0, int arg1,
									String arg2) {
								// Only a 200 body is parsed; any other status is reported as a
								// failure.
								if (arg1 == 200) {
									try {
										// retObj is parsed up front so that code "4" can be
										// treated like success, refresh included; a body with no
										// code field throws JSONException and becomes a failure.
										JSONObject retObj = new JSONObject(arg2);
										if (JsonParser.isSuccessResult(arg2)) {
											callback.onSuccess();
											// The refresh starts after onSuccess returns, so code
											// that reads getFavoriteList inside onSuccess sees the
											// list as it was before this change.
											refreshFavoriteList();
										} else if (retObj.getString("code")
												.equals("4")) {
											callback.onSuccess();
											refreshFavoriteList();
										} else {
											callback.onFail(failfavoriteText);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFail(failfavoriteText);
									}
								} else {
									callback.onFail(failfavoriteText);
								}
							}

							@Override
							public void onException(int arg0, Exception arg1) {
								callback.onFail(failfavoriteText);
							}
						});
			} catch (Exception e) {
				// Exceptions while building the request are only printed, so in that case the
				// callback gets neither onSuccess nor onFail.
				e.printStackTrace();
			}

		}
	}


	/**
	 * 删除收藏歌曲
	 * @param mContext
	 * @param model
	 * @param callback
	 */
	public static void deleteFavoriteSong(final Activity mContext,
			PlayModel model, final ResultListener callback) {
		
		if ((TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) && (!TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount()))) {
			DialogUtil.showGoBindPhone(mContext);
		}else if(TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())){	
			DialogUtil.showGoToLogin(mContext);
		}else{
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mdn", ZXUserUtil.getLastUser().getPhone());
			// Delete identifies the song by its id alone, without the name fields.
			params.put("mdmcId", "" + model.resID);
			ImusicApplication.getInstance().getController()
					.queryDeleteCollectMusic(params, new OnHttpPostListener() {

						@Override
						public void onHttpRespondContent(int arg0, int arg1,
								String arg2) {
							if (arg1 == 200) {
								try {
									if (JsonParser.isSuccessResult(arg2)) {
										callback.onSuccess();
										refreshFavoriteList();
									} else {
										callback.onFail(failfavoriteText);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									callback.onFail(failfavoriteText);
								}
							} else {
								callback.onFail(failfavoriteText);
							}
						}

						@Override
						public void onException(int arg0, Exception arg1) {
							arg1.printStackTrace();
							callback.onFail(failfavoriteText);
						}
					});
		} catch (Exception e) {
			// Unlike favoriteSong, an exception while building the request here does report
			// onFail.
			callback.onFail(failfavoriteText);
			e.printStackTrace();
		}
		}
	}

	/**
	 * 获取收藏数据列表
	 * 
	 * @return
	 */
	public static List<PlayModel> getFavoriteList() {
		// songList is never assigned null in this class, so this returns the shared live list, and
		// changes made through it are seen by isCollectSong.
		if (songList == null) {
			songList = new ArrayList<PlayModel>();
		}
		return songList;
	}

	/**
	 * 刷新收藏数据
	 */
	public static void refreshFavoriteList() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("portal", Constants.PORTAL);
		params.put("mdn", ZXUserUtil.getLastUser() == null ? "" : ZXUserUtil
				.getLastUser().getPhone());
		// Asks for entries 0 to 10000 in a single page so the whole list loads at once.
		params.put("startNum", "0");
		params.put("maxNum", "10000");

		ImusicApplication.getInstance().getController()
				.FavMusic(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int arg0, int arg1,
							String arg2) {
						// The status in arg1 is not checked; if userCollectItem is missing after a
						// success result, the list has already been cleared when the JSONException
						// is caught.
						try {
							if (JsonParser.isSuccessResult(arg2)) {
								// Clearing in place keeps the same list object for earlier
								// getFavoriteList callers while the entries are rebuilt.
								songList.clear();
								JSONObject jsonObject = new JSONObject(arg2);
								JSONArray ansList = jsonObject
										.getJSONArray("userCollectItem");
								if (ansList != null) {
									for (int i = 0; i < ansList.length(); i++) {
										PlayModel playModel = new PlayModel();
										String id = new JSONObject(ansList.get(
												i).toString())
												.getString("mdmcMusicId");
										// An empty mdmcMusicId gives resID 0; a non-numeric one
										// throws NumberFormatException, which the JSONException
										// catch does not cover.
										playModel.resID = (id != null && !""
												.equals(id)) ? Long
												.parseLong(id) : 0;
										playModel.type = 1;
										playModel.contentId = new JSONObject(
												ansList.get(i).toString())
												.getString("contentId");
										playModel.musicName = new JSONObject(
												ansList.get(i).toString())
												.getString("song");
										playModel.songerName = new JSONObject(
												ansList.get(i).toString())
												.getString("singerName");
										playModel.musicType = 0;
										playModel.isPlaying = false;

										songList.add(playModel);
									}

									// The handlers are notified only for a non-empty list, so an
									// empty success result clears the cache but sends no message.
									if (songList != null
											&& songList.size() != 0
											&& MyFragment.MyMainHander != null) {
										MyFragment.MyMainHander
												.obtainMessage(41,
														songList.size())
												.sendToTarget();
									}

									if (songList != null
											&& songList.size() != 0
											&& FavMusicFragment.updateUiHandler != null) {
										FavMusicFragment.updateUiHandler
												.obtainMessage(1, songList)
												.sendToTarget();
									}

								}
							} else {
								// Code "0001" replaces songList with a new empty list and reports
								// 0, so references taken earlier from getFavoriteList keep the old
								// contents; other codes are only logged.
								if(arg2 != null && !arg2.equals("")){
									JSONObject jsonObject = new JSONObject(arg2);
									if(jsonObject.getString("code").equals("0001")){
										songList = new ArrayList<PlayModel>();
										if (MyFragment.MyMainHander != null) {
												MyFragment.MyMainHander
														.obtainMessage(41, 0)
														.sendToTarget();
										}
										if(FavMusicFragment.updateUiHandler != null){
											FavMusicFragment.updateUiHandler
											.obtainMessage(1, songList)
											.sendToTarget();
										}
									}else{
										Log.e("FavoriteUtil", "刷新收藏失败");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Network exceptions are ignored, and the cache keeps its previous contents.
					@Override
					public void onException(int arg0, Exception arg1) {
					}
				});
		
	}
	
	
	/**
	 * 判断播放歌曲是否是收藏歌曲
	 * @param resID
	 * @return
	 */
	public static boolean isCollectSong(long resID){
		boolean isCollect = false;
		// A linear scan by resID that keeps going after a match; an empty list returns false.
		if(songList!=null && songList.size()>0){
			for(PlayModel model : songList){
				if(resID == model.resID){
					isCollect = true;
				}
			}
		}else{
			return isCollect;
		}
		return isCollect;
	}
}
