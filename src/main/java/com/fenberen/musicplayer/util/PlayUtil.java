/*
 * Provides static helpers that start or resume playback through the MusicPlayManager singleton,
 * gate unpurchased songs behind a purchase dialog, and convert between MySong, PlayModel, SongForm
 * and TopicControlList. The list-play entry points first check a purchase flag (hasBuySong or
 * isCanListen), then call an isPlaying* check that may resume the current track, and finally
 * either open PlayerActivity or hand a freshly built PlayModel list to the manager. Other helpers
 * check login and phone binding before an action, build comma-joined track id strings for payment
 * queries, and rewrite media URLs to alternate hosts for free-flow users.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.login.LoginActivity;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.QQlist;
import com.fenberen.musicplayer.model.RecommandBannerModel;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.ui.player.PlayerActivity;
import com.fenberen.musicplayer.view.PurchaseDialog;

import java.util.ArrayList;
import java.util.List;

public class PlayUtil {

	// 统一是否是免流量用户
	public static boolean isFreeFlowUser = ZXUserUtil.isFreeFlowUser();

	/**
	 * convertSongToPlayModel
	 * 
	 * @param ring
	 * @return PlayModel
	 */
	public static PlayModel convertSongToPlayModel(MySong ring) {
		// Copies the song field by field into a new PlayModel marked as not playing; ring.m_qqlist
		// must be non-null because its size is read unconditionally.
		PlayModel playModel = new PlayModel();
		playModel.resID = ring.resId;
		playModel.parentId = ring.parentId;
		playModel.type = ring.resType;
		playModel.contentId = ring.contentId;
		playModel.musicName = ring.song_name;
		playModel.songerName = ring.singer_name;
		// Only the first QQlist entry's url is used; a song with an empty list gets "" as its
		// musicUrl.
		playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist.get(0).url : "";
		playModel.hasHQ = ring.hasHQ;
		playModel.musicType = 0;
		playModel.isPlaying = false;
		playModel.listenPrice = ring.listenPrice; // 收听价格
		playModel.trackId = ring.trackId; // trackId
		playModel.vipListenFree = ring.vipListenFree; // vip是否免费
		playModel.trackPrice = ring.trackPrice; // 下载价格
		playModel.buzzPrice = ring.buzzPrice; // 彩铃价格
		// The purchase flag becomes isCanListen, which playMusicInListbyPlayModels later checks to
		// decide between playing and showing the purchase dialog.
		playModel.isCanListen = ring.hasBuySong; // 支付判断
		playModel.buzzMdmcId = ring.buzzMdmcId; //铃音编码
		playModel.appClientvalid = ring.appClientvalid; // 购买过程判断
		return playModel;
	}

	/**
	 * isPlayingSongs
	 * 
	 * @param m_context
	 * @param playModel
	 * @return
	 */
	public static boolean isPlayingSongs(Activity m_context, PlayModel playModel) {
		// Returns true only when the manager's current model equals the given one, and in that
		// case also makes sure playback runs; any exception is logged and the value reached so far
		// is returned, so a failure after the match still yields true.
		boolean isPlayingSongs = false;
		try {
			MusicPlayManager musicPlayManager = MusicPlayManager.getInstance(m_context);

			if (musicPlayManager.getPlayModel() != null
					&& musicPlayManager.getPlayModel().equals(playModel)) {

				isPlayingSongs = true;

				Status playerStatus = musicPlayManager.getPlayStatus();

				// A paused player is resumed, a preparing or already playing one is left alone,
				// and any other status restarts the manager's current model.
				if (playerStatus == Status.paused) {
					musicPlayManager.rePlay();
				} else if (playerStatus == Status.preparing
						|| musicPlayManager.isPlaying()) {
					// do nothing
				} else {
					// The model passed to play is the manager's own current model, not the
					// argument; the null check only guards on the argument.
					PlayModel mPlayModel = musicPlayManager.getPlayModel();
					if (playModel != null)
						musicPlayManager.play(mPlayModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPlayingSongs;
	}

	/**
	 * isPlayingSongs
	 * 
	 * @param m_context
	 * @param index
	 * @param songs
	 * @return
	 */
	public static boolean isPlayingSongs(Activity m_context, int index,
			List<MySong> songs) {
		boolean isPlayingSongs = false;
		try {
			// An index outside songs throws inside the try, so the method logs it and returns
			// false instead of failing.
			MySong ring = songs.get(index);
			// A PlayModel is rebuilt from the song, with isPlaying set to true, only so it can be
			// compared with the manager's current model; it is not added to any list.
			PlayModel playModel = new PlayModel();
			playModel.resID = ring.resId;
			playModel.parentId = ring.parentId;
			playModel.type = ring.resType;
			playModel.contentId = ring.contentId;
			playModel.musicName = ring.song_name;
			playModel.songerName = ring.singer_name;
			playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist.get(0).url
					: "";
			playModel.hasHQ = ring.hasHQ;
			playModel.musicType = 0;
			playModel.isPlaying = true;
			playModel.trackId = ring.trackId; // trackId
			playModel.vipListenFree = ring.vipListenFree; // vip是否免费
			playModel.trackPrice = ring.trackPrice; // 下载价格
			playModel.buzzPrice = ring.buzzPrice; // 彩铃价格
			playModel.isCanListen = ring.hasBuySong; // 支付判断
			playModel.buzzMdmcId = ring.buzzMdmcId; //铃音编码
			playModel.appClientvalid = ring.appClientvalid; // 购买过程判断

			MusicPlayManager musicPlayManager = MusicPlayManager
					.getInstance(m_context);

			if (musicPlayManager.getPlayModel() != null
					&& musicPlayManager.getPlayModel().equals(playModel)) {

				isPlayingSongs = true;

				Status playerStatus = musicPlayManager.getPlayStatus();

				if (playerStatus == Status.paused) {
					musicPlayManager.rePlay();
				} else if (playerStatus == Status.preparing
						|| musicPlayManager.isPlaying()) {
					// do nothing
				} else {
					PlayModel mPlayModel = musicPlayManager.getPlayModel();
					if (playModel != null)
						musicPlayManager.play(mPlayModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPlayingSongs;
	}

	/**
	 * 判断是否播放PlayModel中的歌曲(PlayModel)
	 * 
	 * @param m_context
	 * @param index
	 * @param playModels
	 * @return
	 */
	public static boolean isPlayingPlayModels(Activity m_context, int index,
			List<PlayModel> playModels) {
		boolean isPlayingSongs = false;
		try {
			// The caller's own list element is changed here: its isPlaying becomes true even when
			// it turns out not to be the current track.
			PlayModel playModel = playModels.get(index);
			playModel.isPlaying = true;

			MusicPlayManager musicPlayManager = MusicPlayManager
					.getInstance(m_context);

			if (musicPlayManager.getPlayModel() != null
					&& musicPlayManager.getPlayModel().equals(playModel)) {

				System.out.println("now:" + musicPlayManager.getPlayModel().musicName);
				System.out.println("playModel:" + playModel.musicName);

				isPlayingSongs = true;

				Status playerStatus = musicPlayManager.getPlayStatus();

				if (playerStatus == Status.paused) {
					musicPlayManager.rePlay();
				} else if (playerStatus == Status.preparing
						|| musicPlayManager.isPlaying()) {
					// do nothing
				} else {
					PlayModel mPlayModel = musicPlayManager.getPlayModel();
					if (playModel != null)
						musicPlayManager.play(mPlayModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPlayingSongs;
	}

	/**
	 * play
	 * 
	 * @param m_context
	 * @param playModel
	 */
	public static void play(final Activity m_context, final PlayModel playModel) {
		// 播放
		if (isPlayingSongs(m_context, playModel)) {
			// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a PlayerActivity already in the task and
			// close the activities above it instead of stacking a new one; the slide-up animation
			// replaces the default transition.
			Intent it = new Intent(m_context, PlayerActivity.class);
        	it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			m_context.startActivity(it);
			m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
		} else {
			// When the model is not the current one it is played on its own, without a surrounding
			// list.
			MusicPlayManager.getInstance(m_context).play(playModel);
		}
	}

	/**
	 * 点击播放指定的歌曲
	 * 
	 * @param m_context
	 * @param index
	 * @param playModels
	 * @param isJump
	 */
	public static void playMusicInListbyPlayModels(final Activity m_context,
			int index, final List<PlayModel> playModels, boolean isJump) {
		System.out.println("index==" + index);

		// Items that cannot be listened to go to the purchase dialog instead of playing.
		if (playModels.get(index).isCanListen) { // 可以收听
			// Because && evaluates left to right, isPlayingPlayModels always runs first and may
			// resume the current track even when isJump is false; only the jump to the player
			// screen depends on isJump.
			if (isPlayingPlayModels(m_context, index, playModels) && isJump) {
				Intent it = new Intent(m_context, PlayerActivity.class);
            	it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				m_context.startActivity(it);
				m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
			} else {
				if (playModels.size() != 0) {
					System.out.println("index " + index);
					// Exactly one element ends up with isPlaying true, the tapped one; e.g. index
					// 2 in a list of 4 gives false, false, true, false.
					for (int i = 0; i < playModels.size(); i++) {
						if (i == index) {
							playModels.get(i).isPlaying = true;
						} else {
							playModels.get(i).isPlaying = false;
						}
					}

					// The whole list is handed over, including items whose isCanListen is false.
					MusicPlayManager.getInstance(m_context).play(playModels);
				} else {
					Toast.makeText(m_context, "没有可播放的歌曲!", 500).show();
				}
			}
		} else { // 支付
			
			// The callbacks run after the user picks an option in the purchase dialog: buying this
			// song or opening the membership screen.
			PurchaseDialog.DialogCallBack mDialogCallBack = new PurchaseDialog.DialogCallBack() {

				@Override
				public void callBackSong(String purchaes) { // 1.听 2.下
					if (m_context != null) {
						Intent intent = new Intent(m_context, PaySongActivity.class);
						intent.putExtra("payType", 1);
						intent.putExtra("songName", playModels.get(index).musicName);
						intent.putExtra("singerName",
								playModels.get(index).songerName);
						if (TextUtils.equals(purchaes, "1")) {
							intent.putExtra("price", playModels.get(index).listenPrice);
						}else if (TextUtils.equals(purchaes, "2")) {
							intent.putExtra("price", playModels.get(index).trackPrice);
						}else {
							intent.putExtra("price", playModels.get(index).trackPrice);
						}
						intent.putExtra("resId",
								playModels.get(index).resID);
						// trackId is appended to "" so the extra is always stored as a String.
						intent.putExtra("trackId",
								playModels.get(index).trackId + "");
						intent.putExtra("contentId",
								playModels.get(index).contentId);
						// The extra key is spelled "postion"; whatever reads this intent must use
						// the same spelling to get the list index back.
						intent.putExtra("postion", index);
						// Request code 0x90 for a song purchase and 0x8f for membership let the
						// calling activity's onActivityResult tell the two results apart.
						m_context.startActivityForResult(intent, 0x90);
					}
				}
				@Override
				public void callBackMonth() {
					Intent intent = new Intent(m_context, PurchaseActivity.class);
					m_context.startActivityForResult(intent, 0x8f); // 跳转会员界面
				}
			};
			
			// The dialog receives the tapped model plus the fixed argument "1"; the callback above
			// decides what happens after the user's choice.
			DialogUtil.showPurchaseDialog(m_context, playModels.get(index), mDialogCallBack, "1");
			
		}
	}

	/**
	 * 
	 * @param m_context
	 * @param index
	 * @param songs
	 * @param isJump
	 */
	public static void playMusicInList(Activity m_context, int index,
			List<MySong> songs, boolean isJump) {
		// MySong lists use hasBuySong as the gate, the same flag that becomes isCanListen after
		// conversion.
		if (songs.get(index).hasBuySong) {
			if (isPlayingSongs(m_context, index, songs) && isJump) {

				Intent it = new Intent(m_context, PlayerActivity.class);
            	it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				m_context.startActivity(it);
				m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
			} else {
				// Every song in the list is converted, including unpurchased ones, and each starts
				// with isPlaying false before the tapped index is marked.
				List<PlayModel> playModels = new ArrayList<PlayModel>();
				for (MySong ring : songs) {
					PlayModel playModel = new PlayModel();
					playModel.resID = ring.resId;
					playModel.parentId = ring.parentId;
					playModel.type = ring.resType;
					playModel.contentId = ring.contentId;
					playModel.musicName = ring.song_name;
					playModel.songerName = ring.singer_name;
					playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist
							.get(0).url : "";
							
					playModel.hasHQ = ring.hasHQ;
					playModel.musicType = 0;
					playModel.isPlaying = false;
					playModel.listenPrice = ring.listenPrice;
					playModel.vipListenFree = ring.vipListenFree;
					playModel.trackId = ring.trackId; // trackId
					playModel.trackPrice = ring.trackPrice; // 下载价格
					playModel.buzzPrice = ring.buzzPrice; // 彩铃价格
					playModel.isCanListen = ring.hasBuySong;
					playModel.buzzMdmcId = ring.buzzMdmcId; //铃音编码
					playModel.appClientvalid = ring.appClientvalid; // 购买过程判断
					playModels.add(playModel);
				}

				if (playModels.size() == 0) {
					Toast.makeText(m_context, "没有可播放的歌曲!", 500).show();
					return;
				}

				// Only the tapped entry is marked as playing, then the whole list goes to playAll
				// with true as its second argument.
				playModels.get(index).isPlaying = true;
				MusicPlayManager.getInstance(m_context).playAll(playModels, true);
			}
		} else {
			// Same dialog flow as the PlayModel variant, except that the intent fields are read
			// from the MySong at index.
			PurchaseDialog.DialogCallBack mDialogCallBack = new PurchaseDialog.DialogCallBack() {

				@Override
				public void callBackSong(String purchaes) { // 1.听 2.下
					if (m_context != null) {
						Intent intent = new Intent(m_context, PaySongActivity.class);
						intent.putExtra("payType", 1);
						intent.putExtra("songName", songs.get(index).song_name);
						intent.putExtra("singerName",
								songs.get(index).singer_name);
						if (TextUtils.equals(purchaes, "1")) {
							intent.putExtra("price", songs.get(index).listenPrice);
						}else if (TextUtils.equals(purchaes, "2")) {
							intent.putExtra("price", songs.get(index).trackPrice);
						}else {
							intent.putExtra("price", songs.get(index).trackPrice);
						}
						intent.putExtra("resId",
								songs.get(index).resId);
						intent.putExtra("trackId",
								songs.get(index).trackId);
						intent.putExtra("postion", index);
						m_context.startActivityForResult(intent, 0x90);
					}
				}
				@Override
				public void callBackMonth() {
					Intent intent = new Intent(m_context, PurchaseActivity.class);
					m_context.startActivityForResult(intent, 0x8f); // 跳转会员界面
				}
			};
			
			// The dialog needs a PlayModel, so the tapped song is converted on the fly.
			DialogUtil.showPurchaseDialog(m_context, convertSongToPlayModel(songs.get(index)), mDialogCallBack, "1");
		}
	}

	/**
	 * 播放所有
	 * 
	 * @param m_context
	 * @param index
	 * @param songs
	 */
	public static void playAllMusic(Activity m_context, int index,
			List<MySong> songs) {
		// Unlike playMusicInList, no purchase check or current-track check is done; the list is
		// always rebuilt and replayed starting at index.
		List<PlayModel> playModels = new ArrayList<PlayModel>();
		for (MySong ring : songs) {
			PlayModel playModel = new PlayModel();
			playModel.resID = ring.resId;
			playModel.parentId = ring.parentId;
			playModel.type = ring.resType;
			playModel.contentId = ring.contentId;
			playModel.musicName = ring.song_name;
			playModel.songerName = ring.singer_name;
			playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist
					.get(0).url : "";
			playModel.hasHQ = ring.hasHQ;
			playModel.musicType = 0;
			playModel.isPlaying = false;
			playModel.listenPrice = ring.listenPrice;

			playModel.vipListenFree = ring.vipListenFree;

			playModel.trackPrice = ring.trackPrice; // 下载价格
			playModel.buzzPrice = ring.buzzPrice; // 彩铃价格
			playModel.isCanListen = ring.hasBuySong;
			playModel.trackId = ring.trackId; // trackId
			playModel.buzzMdmcId = ring.buzzMdmcId; //铃音编码
			playModel.appClientvalid = ring.appClientvalid; // 购买过程判断

			playModels.add(playModel);

		}

		if (playModels.size() == 0) {
			Toast.makeText(m_context, "没有可播放的歌曲!", 500).show();
			return;
		}

		// index must be within songs; it is used after the empty check without any range check.
		playModels.get(index).isPlaying = true;
		MusicPlayManager.getInstance(m_context).playAll(playModels, true);
	}
	
	/**
	 * 批量转换PlayModel到MySong
	 * @param playModels
	 * @return
	 */
	public static List<MySong> convertModelToSong(List<PlayModel> playModels) {
		// Reverse of the MySong-to-PlayModel mapping; musicType and isPlaying are dropped, and
		// isCanListen maps back to hasBuySong.
		List<MySong> songs = new ArrayList<MySong>();
		for (PlayModel playModel : playModels) {
			MySong ring = new MySong();
			ring.resId = playModel.resID;
			ring.parentId = playModel.parentId;
			ring.resType = playModel.type;
			ring.contentId = playModel.contentId;
			ring.song_name = playModel.musicName;
			ring.singer_name = playModel.songerName;
			ring.hasHQ = playModel.hasHQ;
			ring.listenPrice = playModel.listenPrice;

			ring.vipListenFree = playModel.vipListenFree;

			ring.trackPrice = playModel.trackPrice; // 下载价格
			ring.buzzPrice = playModel.buzzPrice; // 彩铃价格
			ring.hasBuySong = playModel.isCanListen;
			ring.trackId = playModel.trackId; // trackId
			ring.buzzMdmcId = playModel.buzzMdmcId; //铃音编码
			ring.appClientvalid = playModel.appClientvalid; // 购买过程判断

			// Each song gets a one-entry QQlist holding musicUrl, even when that url is empty, so
			// converting it back with convertSongToPlayModel returns the same url.
			ring.m_qqlist = new ArrayList<QQlist>();
			QQlist mQQlist = new QQlist();
			mQQlist.url = playModel.musicUrl;
			ring.m_qqlist.add(mQQlist);

			songs.add(ring);

		}
		return songs;

	}
	
	/**
	 * 批量转换 QueryBillBordDetailsResponse 到 SongForm
	 * @return
	 */
	public static List<SongForm> convertQBRspToSongForm(List<QueryBillBordDetailsResponse> mQBRspList) {
		List<SongForm> mSongFormList = new ArrayList<SongForm>();
		for (int i = 0; i < mQBRspList.size(); i++) {
			SongForm info = new SongForm();
			try {
				QueryBillBordDetailsResponse obj = mQBRspList.get(i);
				// radioId must parse as an int; for "42" resid becomes 42, while a non-numeric or
				// null id throws, and that entry is skipped because the add comes after the parse.
				info.resid = Integer.parseInt(obj.radioId);
				info.songlistname = obj.title;
				info.pic_url = obj.image;
				info.songlistdes = obj.annotation;

				mSongFormList.add(info);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}

	/**
	 * 转成为MySong 实体类
	 * 
	 * @param playModel
	 * @return
	 */
	public static MySong convertModelToSong(PlayModel playModel) {
		MySong ring = new MySong();
		ring.resId = playModel.resID;
		ring.parentId = playModel.parentId;
		ring.resType = playModel.type;
		ring.contentId = playModel.contentId;
		ring.song_name = playModel.musicName;
		ring.singer_name = playModel.songerName;
		ring.hasHQ = playModel.hasHQ;
		ring.listenPrice = playModel.listenPrice;

		ring.trackId = playModel.trackId;

		ring.vipListenFree = playModel.vipListenFree;

		ring.trackPrice = playModel.trackPrice;
		ring.buzzPrice = playModel.buzzPrice;
		ring.hasBuySong = playModel.isCanListen;
		ring.buzzMdmcId = playModel.buzzMdmcId; //铃音编码
		ring.appClientvalid = playModel.appClientvalid; // 购买过程判断

		ring.m_qqlist = new ArrayList<QQlist>();
		QQlist mQQlist = new QQlist();
		mQQlist.url = playModel.musicUrl;
		ring.m_qqlist.add(mQQlist);

		return ring;

	}

	/**
	 * 批量转换 RecommandBannerModel --> SongForm
	 * 
	 * @return
	 */
	public static List<SongForm> convertRBModelToSongForm(List<RecommandBannerModel> mRecommandBannerModel) {
		// Only banners whose target contains "billbord" become SongForms; null entries and null
		// targets are skipped, and an exception drops just that one banner.
		List<SongForm> mSongFormList = new ArrayList<SongForm>();
		for (int i = 0; i < mRecommandBannerModel.size(); i++) {

			try {
				RecommandBannerModel obj = mRecommandBannerModel.get(i);
				if (obj!=null && obj.target!=null && obj.target.contains("billbord")) {
					SongForm info = new SongForm();
					info.resid = obj.getBillBordId() ;
					info.songlistname = obj.name;
					info.pic_url = obj.imgUrl;
					info.songlistdes = obj.content;

					mSongFormList.add(info);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}

	/**
	 * 批量转换 RecommandBannerModel --> TopicControlList
	 * 
	 * @return
	 */
	public static List<TopicControlList> convertRBModelToTopic(List<RecommandBannerModel> mRecommandBannerModel) {
		// Banners whose target contains "topic" become TopicControlList items with controlType
		// fixed at 20 and the topic id turned into a String.
		List<TopicControlList> mSongFormList = new ArrayList<TopicControlList>();
		for (int i = 0; i < mRecommandBannerModel.size(); i++) {

			try {
				RecommandBannerModel obj = mRecommandBannerModel.get(i);
				if (obj!=null && obj.target!=null && obj.target.contains("topic")) {
					TopicControlList info = new TopicControlList();
					info.controlId = obj.getTopicId() + "";
					info.setControlType(20);
					info.setControlName(obj.name);
					info.setImgUrl(obj.imgUrl);
					info.setDescription(obj.content);
					mSongFormList.add(info);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}
	
	/**
	 * 设置tracker 为空时，通过contentId  重新赋值
	 * 
	 * @param ring
	 */
	public static void playAllMusicOnlyContentId(Activity m_context, MySong ring) {

		// Builds a single PlayModel from the song and plays it directly, without a purchase check
		// and without checking whether it is already the current track.
		PlayModel playModel = new PlayModel();
		playModel.resID = ring.resId;
		playModel.parentId = ring.parentId;
		playModel.type = ring.resType;
		playModel.contentId = ring.contentId;
		playModel.musicName = ring.song_name;
		playModel.songerName = ring.singer_name;
		playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist
				.get(0).url : "";
		playModel.hasHQ = ring.hasHQ;
		playModel.listenPrice = ring.listenPrice;
		playModel.vipListenFree = ring.vipListenFree;
		playModel.trackPrice = ring.trackPrice; // 下载价格
		playModel.buzzPrice = ring.buzzPrice; // 彩铃价格
		playModel.isCanListen = ring.hasBuySong;
		playModel.trackId = ring.trackId; // trackId
		playModel.buzzMdmcId = ring.buzzMdmcId; //铃音编码
		playModel.appClientvalid = ring.appClientvalid; // 购买过程判断

		playModel.musicType = 0;
		playModel.isPlaying = false;
			
		MusicPlayManager.getInstance(m_context).play(playModel);
		
	}
	
	/**
	 * 判断是否登录或者维护
	 * 
	 * @return
	 */
	public static boolean isCanDo(final Context m_context) {

		// Starts as true and becomes false on the first matching branch. A missing account, with
		// or without an IMSI, or an account without a phone number, triggers
		// GetMobileUtil.getMobile; ZXUserUtil.getLastUser() must not return null, because the
		// first condition dereferences it without a check.
		boolean flag = true;
		if (com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI() == null && ZXUserUtil.getLastUser().getAccount() == null) {
			GetMobileUtil.getMobile(m_context);
			flag = false;
			
		}else if (com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI() != null && ZXUserUtil.getLastUser().getAccount() == null) {
			GetMobileUtil.getMobile(m_context);
			flag = false;
			
		}else if (ZXUserUtil.getLastUser().getAccount() != null
				&& ZXUserUtil.getLastUser().getPhone() == null ) {
			GetMobileUtil.getMobile(m_context);
			flag = false;
		} else if ( ZXUserUtil.getLastUser() != null
				&& ZXUserUtil.getLastUser().getAccount() != null
				&& ZXUserUtil.getLastUser().getPhone() == null && 
				!TextUtils.isEmpty(com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI()) && 
				!com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI().startsWith("46003")) {
			AppUtils.showToast(m_context, "请绑定天翼手机号！");
			flag = false;
		} else if ( ZXUserUtil.getLastUser() != null 
				&& ZXUserUtil.getLastUser().getPhone() == null && 
				!TextUtils.isEmpty(com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI()) && 
				!com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI().startsWith("46003")) {
			AppUtils.showToast(m_context, "请使用电信卡使用该业务！");
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断设置铃声是否登录或者维护
	 * 
	 * @return
	 */
	public static boolean isCanDoRing(Context m_context) {
		
		// getIMSI() must not return null here, because equals is called on it directly; every
		// failing branch opens LoginActivity and returns false, and if none match the result is
		// true.
		boolean flag = true;
		if (com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI().equals("00000000000000") && ZXUserUtil.getLastUser().getAccount() == null) {
			m_context.startActivity(new Intent(m_context, LoginActivity.class));
			flag = false;
		} else if ( ZXUserUtil.getLastUser() != null 
				&& ZXUserUtil.getLastUser().getAccount() != null
				&& ZXUserUtil.getLastUser().getPhone() == null  && 
				!TextUtils.isEmpty(com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI()) && 
				!com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI().startsWith("46003")) {
			m_context.startActivity(new Intent(m_context, LoginActivity.class));
			flag = false;
		} else if ( ZXUserUtil.getLastUser() != null 
				&& ZXUserUtil.getLastUser().getPhone() == null && 
				!TextUtils.isEmpty(com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI()) && 
				!com.fenberen.musicplayer.util.PhoneUtil.getInstance(m_context).getIMSI().startsWith("46003")) {
			m_context.startActivity(new Intent(m_context, LoginActivity.class));
			flag = false;
		} 
		return flag;
	}

	/**
	 * 得到能听的tracks的内容id 返回给后台查询是否已支付过
	 * 
	 * @return
	 */
	public static String getListenPayIDString(List<MySong> mMySongList) {
		// A null list gives "". Songs that qualify are joined with commas; for example trackIds 12
		// and 34 that need listen payment give "12,34".
		String tracks = "";

		if (mMySongList == null)
			return "";

		try {
			// For HQ users a song counts only when vipListenFree is "0" and it needs listen
			// payment; other users count every song that needs listen payment.
			if (ZXUserUtil.getLastUser().isHQuser()) {
				for (int i = 0; i < mMySongList.size(); i++) {
					if (mMySongList.get(i) != null && !TextUtils.isEmpty(mMySongList.get(i).vipListenFree)) {
						if (mMySongList.get(i).vipListenFree.equals("0")) { // vip用户在支付时候，0代表非免费,1代表免费
							if (mMySongList.get(i).isListenPay()) {
								tracks = tracks + mMySongList.get(i).trackId + ",";
							}
						}
					}
				}
			} else {
				for (int i = 0; i < mMySongList.size(); i++) {
					if (mMySongList.get(i) != null && mMySongList.get(i).isListenPay()) {
						tracks = tracks + mMySongList.get(i).trackId + ",";
					}
				}
			}
			// The trailing comma is cut only when the string is longer than two characters; e.g.
			// "12,34," becomes "12,34".
			if (tracks.length() > 2) {
				tracks = tracks.substring(0, tracks.length() - 1);
			}
		} catch (Exception e) {
			// On an exception the string built so far is returned as it is, which may still end
			// with a comma.
			e.printStackTrace();
		}

		System.out.println("getPayIDString" + tracks);
		return tracks;
	}
	
	/**
	 * 得到能下的tracks的内容id 返回给后台查询是否已支付过
	 * 
	 * @return
	 */
	public static String getDownPayIDString(List<MySong> mMySongList) {
		// Same rules as getListenPayIDString but using isDownPay; a null list has no early return,
		// so it throws inside the try and the method returns "".
		String tracks = "";

		try {
			if (ZXUserUtil.getLastUser().isHQuser()) {
				for (int i = 0; i < mMySongList.size(); i++) {
					if (mMySongList.get(i) != null && !TextUtils.isEmpty(mMySongList.get(i).vipListenFree)) {
						if (mMySongList.get(i).vipListenFree.equals("0")) { 
							if (mMySongList.get(i).isDownPay()) {
								tracks = tracks + mMySongList.get(i).trackId + ",";
							}
						}
					}
				}
			} else {
				for (int i = 0; i < mMySongList.size(); i++) {
					if (mMySongList.get(i) != null && mMySongList.get(i).isDownPay()) {
						tracks = tracks + mMySongList.get(i).trackId + ",";
					}
				}
			}
			if (tracks.length() > 2) {
				tracks = tracks.substring(0, tracks.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("getPayIDString" + tracks);
		return tracks;
	}

	/**
	 * 得到能听的tracks的内容id 返回给后台查询是否已支付过
	 * 
	 * @param mPlayModels
	 * @return
	 */
	public static String getListenPayIDs(List<PlayModel> mPlayModels) {
		// Works on PlayModels and uses isVipListenFree() instead of comparing the string to "0";
		// with no try block, null elements or a null user throw to the caller.
		String tracks = "";
		if (ZXUserUtil.getLastUser().isHQuser()) {
			for (int i = 0; i < mPlayModels.size(); i++) {
				PlayModel pm = mPlayModels.get(i);
				// Debug output of each model's payment-related fields.
				System.out.println("pm:"+pm.appClientvalid+"==="+pm.musicName+"==="+pm.vipListenFree+"==="+pm.isVipListenFree()+"==="+pm.isListenPay());
				if (!mPlayModels.get(i).isVipListenFree()) { // vip用户在支付时候，0代表非免费,1代表免费
					if (mPlayModels.get(i).isListenPay()) {
						tracks = tracks + mPlayModels.get(i).trackId + ",";
					}
				}
			}
		} else {
			for (int i = 0; i < mPlayModels.size(); i++) {
				if (mPlayModels.get(i).isListenPay()) {
					tracks = tracks + mPlayModels.get(i).trackId + ",";
				}
			}
		}
		if (tracks.length() > 2) {
			tracks = tracks.substring(0, tracks.length() - 1);
		}

		System.out.println("getPayIDString" + tracks);
		return tracks;
	}
	
	/**
	 * 获取免流量下载地址
	 * @param url
	 * @return
	 */
	public static String getFreeFlowDownUrl(String url) {
		
		// Null or empty URLs, and every URL for users who are not free-flow users, come back
		// unchanged.
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		
		if (!isFreeFlowUser) {
			return url;
		}
		
		try {
			// 处理自身服务器的下载地址
			if (url.contains(HttpProtocol.SERVER_HOST)) {
				url = url.replace(HttpProtocol.SERVER_HOST, HttpProtocol.FREE_SERVER_HOST);
			}else if (url.contains("img.cdn-a.example")) { // 图片
				url = url.replace("img.cdn-a.example", "img.free-a.example");
			}else if (url.contains("playerdl.cdn-a.example")) { // 歌曲下载地址
				url = url.replace("playerdl.cdn-a.example", "playerzxdl.free-a.example");
			}else if (url.contains("playerst.cdn-a.example")) { // 播放地址
				url = url.replace("playerst.cdn-a.example", "playerzxst.free-a.example");
			}else if (url.contains("mv2.cdn-a.example/mv")) { // mv地址
				url = url.replace("mv2.cdn-a.example/mv", "4gmv.free-b.example/4gmv");
			}else if (url.contains("4gsong.cdn-b.example")) {
				url = url.replace("4gsong.cdn-b.example", "4gsong.free-a.example");
			}else if (url.contains("4galbum.cdn-b.example")) {
				url = url.replace("4galbum.cdn-b.example", "4galbum.free-a.example");				
			}else if (url.contains("playerzxst.cdn-b.example")) { // 播放地址
				url = url.replace("playerzxst.cdn-b.example", "playerzxst.free-a.example");			
			}else if (url.contains("playerzxdl.cdn-b.example")) { // 下载地址
				url = url.replace("playerzxdl.cdn-b.example", "playerzxdl.free-a.example");
				
			}
		} catch (Exception e) {
			// If anything fails, the URL is returned as it was before the failing replacement.
			e.printStackTrace();
		}
		
		return url;
	}
	
}
