/*
 * Opens the add-to-playlist screen for one or many tracks. Each method builds a new
 * PlayListAddFargment and puts an add_type into its arguments: 12 goes with online ResBase lists
 * and 11 with local MusicInfo lists. It then hands the fragment its data and starts it through
 * FullActivity, using the context from the latest instance call. instance must therefore be called
 * with a usable context before any add method.
 */
package com.fenberen.musicplayer.manager;

import android.content.Context;
import android.os.Bundle;

import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.musicplayer.base.FullActivity;
import com.fenberen.musicplayer.ui.my.PlayListAddFargment;

import java.util.ArrayList;
import java.util.List;

public class Add2PlayListManager {

	/**
	 * One shared instance, created on the first instance call.
	 */
	private static Add2PlayListManager manager;
	/**
	 * Static and replaced on every instance call, so screens always start from the most recent
	 * caller's context.
	 */
	private static Context context;
	
	public static final String RES_LIST = "res_list";
	
	public static Add2PlayListManager instance(Context context){
		if(manager == null)
			manager = new Add2PlayListManager();
		Add2PlayListManager.context = context;
		return manager;
	}
	
	public void addPlayModel2Playlist(PlayModel model) {
		if(model!= null){
			// Only a model with a positive resID and musicType 0 takes the online path as a Ring.
			// For example, resID 5 with musicType 1 is converted to a MusicInfo and added as
			// local.
			if((model.resID > 0 && model.musicType == 0)){
				Ring ring = DataConverter.PlayModelToRing(model);
				addOnline2Playlist(ring);
			}else{
				MusicInfo musicInfo = MusicInfoManager.playModelToMusicInfo(model);
				addLocal2Playlist(musicInfo);
			}
		}
	}
	
	/*将单个在线资源添加到歌单*/
	public void addOnline2Playlist(ResBase res) {
		PlayListAddFargment fargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putInt("add_type", 12);
		fargment.setArguments(bundle);
		List<ResBase> resList = new ArrayList<ResBase>();
		resList.add(res);
		fargment.setOnlineData(resList);
		FullActivity.startFullActivity(context, fargment);
	}

	/**
	 * 将本地音乐添加到歌单
	 */
	public void addLocal2Playlist(MusicInfo musicInf) {
		PlayListAddFargment fargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();

		// A resID above 1 turns the track into a one-item online ResBase list sent with type 12; a
		// resID of 0 or 1 keeps it as local data with type 11.
		if(musicInf.resID > 1){
			bundle.putInt("add_type", 12);
			List<ResBase> onlineList = new ArrayList<ResBase>();
			ResBase res = new ResBase();
			res.resId = musicInf.resID;
			res.parentId = musicInf.parentID;
			res.resName = musicInf.artist;
			onlineList.add(res);
			fargment.setOnlineData(onlineList);
		}else{
			bundle.putInt("add_type", 11);
			List<MusicInfo> localList = new ArrayList<MusicInfo>();
			localList.add(musicInf);
			fargment.setLocalData(localList);
		}

		fargment.setArguments(bundle);
		FullActivity.startFullActivity(context, fargment);
	}
	

	public void addOnline2Playlist(List<ResBase> resList) {
		PlayListAddFargment fargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putInt("add_type", 12);
		fargment.setArguments(bundle);
		fargment.setOnlineData(resList);
		FullActivity.startFullActivity(context, fargment);
	}
	/*将在线音乐添加到自建创列表*/
	public void addOnline2Playlist(long selfID,List<ResBase> resList) {
		PlayListAddFargment fargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		// The target list id goes in under add_self_list alongside the online type 12.
		bundle.putLong("add_self_list", selfID);
		bundle.putInt("add_type", 12);
		fargment.setArguments(bundle);
		fargment.setOnlineData(resList);
		FullActivity.startFullActivity(context, fargment);
	}

	public void addLocal2Playlist(List<MusicInfo> infList) {
		PlayListAddFargment fargment = new PlayListAddFargment();
		Bundle bundle = new Bundle();
		bundle.putInt("add_type", 11);
		fargment.setArguments(bundle);
		fargment.setLocalData(infList);
		FullActivity.startFullActivity(context, fargment);
	}

}
