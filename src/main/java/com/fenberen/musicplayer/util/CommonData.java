/*
 * Static navigation helpers for the music library screens. Most of them build a fragment and its
 * argument Bundle, then hand it to the hosting HomeMainAcitivity to slide in, so the Context
 * passed must be that activity or the cast throws ClassCastException. Two helpers instead start an
 * activity with an explicit Intent. Helpers that take a list or banner do nothing when it is null.
 */
package com.fenberen.musicplayer.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.model.RecommandBannerModel;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.TopicModel;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.OpenFreeFlowActivity;
import com.fenberen.musicplayer.ui.PlayListActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.ui.musiclib.Activity_WebViewPage;
import com.fenberen.musicplayer.ui.musiclib.AdvPlayListFragment;
import com.fenberen.musicplayer.ui.musiclib.MusicClassifyFragment;
import com.fenberen.musicplayer.ui.musiclib.PlayListActivity_Classify;
import com.fenberen.musicplayer.ui.musiclib.PlayListActivity_Classify2;

import java.util.List;

public class CommonData {
	
	/**
	 * Public, mutable static ints holding 1 through 6, so any assignment changes the value for
	 * every reader.
	 */
	public static int Recommend = 1;
	public static int NewSong = 2;
	public static int AlbumType = 3;
	public static int Playlist = 4;
	public static int SongOrder = 5;
	public static int MvOrder = 6;
	
	public static void RunToPlayListForRecommand(Context mContext, int postion, List<SongForm> sfList){
		if(sfList!=null){
			BaseFragment playListActivity	=	new PlayListActivity();
			Bundle args=new Bundle();
			args.putInt("position", postion);
			args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GD);
			// isPlaylist is set to true only by this helper.
			args.putBoolean("isPlaylist", true);
			((PlayListActivity)playListActivity).sfList = sfList;
			// The song list is assigned to a field rather than put in the bundle, so the fragment
			// holds the caller's own list reference.
			playListActivity.setArguments(args);
			((HomeMainAcitivity)mContext).addFragmentButtomToTop(playListActivity);
		}
		
	}
	
	public static void RunToOpenFleeFlow(Context mContext){
		Intent intent = new Intent(mContext, OpenFreeFlowActivity.class);
		mContext.startActivity(intent);
	}
	
	public static void RunToPurchaseHQ(Context mContext){
		// Shows a toast and launches nothing when there is no connection; RunToOpenFleeFlow
		// launches without any such check.
		if(!NetworkUtil.isNetworkConnectivity(mContext)) {
			AppUtils.showToast(mContext, "请检测网络链接。");
			return;
		}
		Intent intent = new Intent(mContext, PurchaseActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Same flow as RunToPlayListForRecommand, but with the AD cache key, AdvPlayListFragment and
	 * no isPlaylist flag.
	 */
	public static void RunToPlayListForAD(Context mContext, int postion, List<SongForm> sfList){
		if(sfList!=null){
			BaseFragment playListActivity= new AdvPlayListFragment();
			Bundle args=new Bundle();
			args.putInt("position", postion);
			args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_AD);
			((AdvPlayListFragment) playListActivity).sfList = sfList;
			playListActivity.setArguments(args);
			((HomeMainAcitivity)mContext).addFragmentButtomToTop(playListActivity);
		}
		
	}
	public static void RunToWebForAD(Context mContext, RecommandBannerModel mRecommandBannerModel){
		// The banner name serves as both the page title and the share note.
		if(mRecommandBannerModel!=null){
			BaseFragment mBaseFragment = new Activity_WebViewPage();
			Bundle args=new Bundle();
			args.putString("url", mRecommandBannerModel.linkUrl);
			args.putString("name", mRecommandBannerModel.name);
			args.putString("shareNote", mRecommandBannerModel.name);
			args.putString("picUrl", mRecommandBannerModel.imgUrl);
			mBaseFragment.setArguments(args);
			((HomeMainAcitivity)mContext).addFragmentButtomToTop(mBaseFragment);
		}
		
	}
	/**
	 * Has no null checks, so null strings pass straight into the bundle.
	 */
	public static void RunToWebForLoad(Context mContext,String linkUrl,String name,String picUrl){	
			BaseFragment mBaseFragment = new Activity_WebViewPage();
			Bundle args=new Bundle();
			args.putString("url", linkUrl);
			args.putString("name", name);
			args.putString("shareNote", name);
			args.putString("picUrl",picUrl);
			mBaseFragment.setArguments(args);
			((HomeMainAcitivity)mContext).addFragmentButtomToTop(mBaseFragment);
	}
	
	/**
	 * mTopicModel must not be null; its topic id also serves as the cache key, and the title goes
	 * under the key "tittle".
	 */
	public static void RunToClassifyMusic(Context mContext, TopicModel mTopicModel){
		BaseFragment mBaseFragment = new MusicClassifyFragment();
		Bundle args=new Bundle();
		args.putString("tittle", mTopicModel.getTopicName());
		args.putString("cacheKey", mTopicModel.getTopicId());
		mBaseFragment.setArguments(args);
		((HomeMainAcitivity)mContext).addFragmentButtomToTop(mBaseFragment);
	}
	
	/**
	 * Unlike the recommend and AD helpers, this one passes topicId and slides the fragment in
	 * right to left.
	 */
	public static void RunToPlayListForClassify(Context mContext, String topicId, int postion, List<TopicControlList> mTopicControlList){
		if(mTopicControlList!=null){
			BaseFragment playListActivity	= new PlayListActivity_Classify();
			Bundle args=new Bundle();
			args.putInt("position", postion);
			args.putString("topicId", topicId);
			args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GDID); 
			((PlayListActivity_Classify) playListActivity).sfList = mTopicControlList;
			playListActivity.setArguments(args);
			((HomeMainAcitivity)mContext).addFragmentRightToLeft(playListActivity);
		}
		
	}
	
	public static void RunToTopic(Context mContext, String topicId, int postion, List<TopicControlList> mTopicControlList){
		if(mTopicControlList!=null){
			BaseFragment playListActivity	= new PlayListActivity_Classify2();
			Bundle args=new Bundle();
			args.putInt("position", postion);
			args.putString("topicId", topicId);
			// The cache key is the fixed string "4823" for every topic, whereas
			// RunToPlayListForClassify uses a Constants value.
			args.putString("cacheKey", "4823");
			((PlayListActivity_Classify2) playListActivity).sfList = mTopicControlList;
			playListActivity.setArguments(args);
			((HomeMainAcitivity)mContext).addFragmentRightToLeft(playListActivity);
		}
		
	}
}
