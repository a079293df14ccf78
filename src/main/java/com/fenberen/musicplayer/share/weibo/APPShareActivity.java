/*
 * Shows a preview of something to share (a song, an album, a local picture or the app itself) and
 * sends it through YXShareUtil, WXShareUtil, two weibo dialogs or the system share text. The
 * static show methods put the choice into Intent extras, and onCreate reads them before
 * initViewByInfo picks a loader by shareType. Song and album loaders fetch share data from the
 * server and only enable the share rows once the response arrives. The picture and app loaders
 * fill in local data and enable the rows at once. A click then goes through shareItemClickListener
 * to the handler for the current shareType, which reads the fields the loader filled; the static
 * shareBitmap is shared with LoadImage, which fills it from a downloaded cover.
 */
package com.fenberen.musicplayer.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAlbumShareUrl;
import com.telmerex.net.imusic.CmdGetRingShareUrl;
import com.telmerex.net.imusic.CmdShareFeedback;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.WXShareUtil;
import com.fenberen.musicplayer.yxapi.YXShareUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APPShareActivity extends ProgressBaseActivity {

	private String musicName;
	private String singerName;
	private long resId;
	private int resType;
	private int shareType;
	private String album, desc;
	private ImageView shareImg;
	private TextView shareName;
	private TextView shareSinger;
	/**
	 * pic is a local file path for pictures and the app, but the server's image address for songs
	 * and albums. content is a template whose "#input#" marker is replaced with the user's text or
	 * removed.
	 */
	private String pic, musicUrl, content,
			shareUrl;
	/**
	 * Always this activity, set in onCreate, so the anonymous handlers and listeners below can
	 * reach it.
	 */
	private Activity context;

	/**
	 * Static, so it outlives this screen and is shared by every instance. initViewByInfo shows it
	 * straight away. ShareIMusicApp only decodes a new file while it is null, and SharePicture
	 * always decodes the chosen file.
	 * A picture left over from an earlier share is reused until onBackPressed clears it.
	 */
	private static Bitmap shareBitmap;

	/**
	 * shareType 1 shares a song and 2 an album, and any other value shares the app, following the
	 * switch in initViewByInfo. resType is passed on to the server request.
	 */
	public static void show(Context context, int shareType, long resId,
			int resType, String musicName, String singerName) {
		Intent intent = new Intent(context, APPShareActivity.class);
		intent.putExtra("musicName", musicName);
		intent.putExtra("singerName", singerName);
		intent.putExtra("resId", resId);
		intent.putExtra("resType", resType);
		intent.putExtra("shareType", shareType);
		context.startActivity(intent);
	}

	/***
	 * 分享图片
	 * 
	 * @param context
	 * @param musicName
	 * @param singerName
	 * @param picPath
	 */
	public static void show(Context context, String musicName,
			String singerName, String picPath) {
		// The picture screen opens only when at least one of the two clients reports itself
		// installed; otherwise a toast is shown and no activity starts.
		if(!YXShareUtil.getAPI(context).isYXAppInstalled() && !WXShareUtil.getWXAPI(context).isWXAppInstalled()){
			AppUtils.showToast(context, "请先安装易信或微信客户端！");
		}else{
			Intent intent = new Intent(context, APPShareActivity.class);
			// Type 3 routes loading to SharePicture and clicks to clickToSharePicture.
			intent.putExtra("shareType", 3);
			intent.putExtra("musicName", musicName);
			intent.putExtra("singerName", singerName);
			intent.putExtra("picPath", picPath);
			context.startActivity(intent);
		}
	}

	protected void getIntentInfo() {
		Intent intent = getIntent();
		musicName = intent.getStringExtra("musicName");
		singerName = intent.getStringExtra("singerName");
		// A missing resId becomes -1, which makes clickToShareSongs take its text-share branch. A
		// missing shareType becomes 0, the app share, and pic stays null unless the picture show
		// method set it.
		resId = intent.getLongExtra("resId", -1);
		resType = intent.getIntExtra("resType", 5);
		shareType = intent.getIntExtra("shareType", 0);
		pic = intent.getStringExtra("picPath");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.share_pop_view);
		// Must run before initViewByInfo, whose switch reads shareType and whose requests read
		// resId and resType.
		getIntentInfo();
		initViewByInfo();
		initFeedBackHandler();
	}

	protected void initFeedBackHandler() {
		// The handler goes into a static field, so the screen created last is the one whose resId
		// and shareType get reported. On what 1 it sends CmdShareFeedback with the bundle's
		// "source". albumId is resId for albums and 0 otherwise, and the reply is ignored.
		ShareManager.feedBackHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Bundle data = msg.getData();
					CmdShareFeedback cmd = new CmdShareFeedback();
					cmd.request.resId = resId;
					cmd.request.albumId = (shareType == 2) ? resId : 0;
					cmd.request.source = data.getString("source");
					NetworkManager.getInstance().connector(context, cmd,
							new QuietHandler(context) {
								@Override
								protected void networkEnd(Object cmd) {
								}
							});
				}
			};
		};
	}

	protected void initViewByInfo() {
		shareImg = (ImageView) findViewById(R.id.share_img);
		// Shows a bitmap left from an earlier screen right away; the loaders below may replace it.
		if (shareBitmap != null) {
			setBItmap(shareImg, shareBitmap);
		}
		shareName = (TextView) findViewById(R.id.share_name);
		shareSinger = (TextView) findViewById(R.id.share_singer);
		// Chooses what to load from shareType. Songs and albums fetch their share data from the
		// server, pictures decode the local file, and the default shares the app.
		switch (shareType) {
		case 1:
			requestSongShareInfo();
			break;
		case 2:
			requestAlbumShareInfo();
			break;
		case 3:
			SharePicture();
			break;
		default:
			ShareIMusicApp();
			break;
		}
	}

	private void ShareIMusicApp() {
		// Both values come from server config with an empty default. The file is decoded only when
		// no bitmap is already held.
		content = NetConfig.getStringConfig("shareClientText", "");
		pic = NetConfig.getStringConfig("shareClientPic", "");
		if (shareBitmap == null && pic != null) {
			shareBitmap = BitmapFactory.decodeFile(pic);
			setBItmap(shareImg, shareBitmap);
		}
		shareName.setText("音乐播放器");
		shareSinger.setVisibility(View.GONE);
		// Nothing is fetched for the app share, so the rows are enabled at once.
		showShareItem();
	}

	private void SharePicture() {
		if (pic != null) {
			// Decodes the chosen file every time and replaces the static bitmap for this and later
			// screens.
			shareBitmap = BitmapFactory.decodeFile(pic);
			setBItmap(shareImg, shareBitmap);
		}
		shareName.setText(musicName);
		shareSinger.setText(singerName);
		showShareItem();
	}

	private void requestAlbumShareInfo() {
		// Shows the names from the intent while the request runs; the response overwrites them.
		if (shareName != null && musicName != null) {
			shareName.setText(musicName);
		}
		if (shareSinger != null && singerName != null) {
			shareSinger.setText(singerName);
		}
		// The progress dialog is closed in both networkEnd and networkError.
		showPregress("加载中，请稍等...", true);
		CmdGetAlbumShareUrl albumShareUrl = new CmdGetAlbumShareUrl();
		albumShareUrl.request.albumId = resId;
		albumShareUrl.request.albumType = resType;
		NetworkManager.getInstance().connector(context, albumShareUrl,
				new QuietHandler(context) {

					@Override
					protected void networkEnd(Object arg0) {
						closePregress();
						CmdGetAlbumShareUrl albumShare = (CmdGetAlbumShareUrl) arg0;
						album = albumShare.response.album;
						desc = albumShare.response.desc;

						// A blank description falls back to the album title, so desc "  " with
						// album "Hits" gives "Hits".
						desc = (desc != null && desc.trim().length() > 0) ? desc
								: album;
						pic = albumShare.response.pic;

						content = albumShare.response.content;
						shareUrl = albumShare.response.shareUrl;
						// Both bracket forms of the marker become the bare character and all
						// spaces go, so "我的 [心] 歌单" becomes "我的心歌单".
						if (album != null) {
							album = album.replace("【心】", "心");
							album = album.replace("[心]", "心");
							album = album.replace(" ", "");
						}
						if (desc != null) {
							desc = desc.replace("【心】", "心");
							desc = desc.replace("[心]", "心");
							desc = desc.replace(" ", "");
						}
						shareName.setText(album);
						shareSinger.setText(desc);
						// The cover downloads in the background while the rows are enabled at
						// once. A weibo dialog opened before it arrives gets the previous
						// shareBitmap.
						new LoadImage(shareImg, pic).execute();
						showShareItem();
					}

					@Override
					public void networkError(Object cmd, String res,
							String statusText) {
						closePregress();
						String errMsg = "出错啦,请稍后重试";
						// The server's status text replaces the default message only when it is
						// non-empty. The screen closes after any error.
						if (cmd instanceof CmdGetAlbumShareUrl) {
							if (statusText != null && statusText.length() > 0) {
								errMsg = statusText;
							}
						}
						AppUtils.showToastWarn(context, errMsg);
						finish();
					}

				});
	}

	private void requestSongShareInfo() {
		shareName.setText(musicName);
		shareSinger.setText(singerName);
		showPregress("加载中,请稍等...", true);
		CmdGetRingShareUrl cmdShareUrl = new CmdGetRingShareUrl();
		cmdShareUrl.request.resId = resId;
		cmdShareUrl.request.resType = resType;
		NetworkManager.getInstance().connector(context, cmdShareUrl,
				new QuietHandler(context) {

					@Override
					protected void networkEnd(Object arg0) {
						closePregress();
						CmdGetRingShareUrl getRingShare = (CmdGetRingShareUrl) arg0;
						// musicUrl is used only by the song share; the server's song and singer
						// names replace the intent's labels.
						musicUrl = getRingShare.response.musicUrl;
						pic = getRingShare.response.pic;
						content = getRingShare.response.content;
						shareUrl = getRingShare.response.shareUrl;
						shareName.setText(getRingShare.response.song);
						shareSinger.setText(getRingShare.response.singer);
						new LoadImage(shareImg, pic).execute();
						showShareItem();
					}

					@Override
					protected void networkError(Object cmd, String resCode,
							String statusText) {
						super.networkError(cmd, resCode, statusText);
						closePregress();
						// A status text that is blank after trimming falls back to the default
						// message.
						String s = (statusText != null && statusText.trim()
								.length() > 0) ? statusText
								: "服务器繁忙 , 请稍后再试. ";
						AppUtils.showToastWarn(context, s);
						finish();
					}

				});
	}

	void showShareItem() {
		// Every row gets the listener whether or not it is visible. The four client rows are made
		// visible only when their client is installed and this config is "1", which is also its
		// default.
		String isShowShare = NetConfig.getStringConfig("isShowShareConfigure", "1");
		RelativeLayout aWeixin = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		aWeixin.setOnClickListener(shareItemClickListener);
		RelativeLayout bWeixin = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		bWeixin.setOnClickListener(shareItemClickListener);

		if (WXShareUtil.getWXAPI(this).isWXAppInstalled() && isShowShare.equals("1")) {
			aWeixin.setVisibility(View.VISIBLE);
			bWeixin.setVisibility(View.VISIBLE);
		}
		RelativeLayout yxFriend = (RelativeLayout) findViewById(R.id.RelativeLayout06);
		RelativeLayout yxGroup = (RelativeLayout) findViewById(R.id.RelativeLayout07);
		yxFriend.setOnClickListener(shareItemClickListener);
		yxGroup.setOnClickListener(shareItemClickListener);
		if (YXShareUtil.getAPI(this).isYXAppInstalled() && isShowShare.equals("1")) {
			yxFriend.setVisibility(View.VISIBLE);
			yxGroup.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.RelativeLayout03).setOnClickListener(shareItemClickListener);
		findViewById(R.id.RelativeLayout04).setOnClickListener(shareItemClickListener);
		// The last row is hidden for pictures, matching clickToSharePicture, which has no case for
		// it.
		if (shareType != 3) {
			findViewById(R.id.RelativeLayout05).setOnClickListener(shareItemClickListener);
		} else {
			findViewById(R.id.RelativeLayout05).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false after a toast, and every caller then skips the share.
	 */
	private boolean checkYXInstalled() {
		boolean installed = true;
		if (!YXShareUtil.getAPI(this).isYXAppInstalled()) {
			AppUtils.showToast(this, "未安装易信客户端！");
			installed = false;
		}
		return installed;
	}

	private boolean checkWXInstalled() {
		boolean installed = true;
		if (!WXShareUtil.getWXAPI(this).isWXAppInstalled()) {
			AppUtils.showToast(this, "未安装微信客户端！");
			installed = false;
		}
		return installed;
	}


	/**
	 * Uses the same shareType mapping as initViewByInfo, so a row id means something different for
	 * each type.
	 */
	private View.OnClickListener shareItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (shareType) {
			case 1:
				clickToShareSongs(v.getId());
				break;
			case 2:
				clickToShareAlbums(v.getId());
				break;
			case 3:
				clickToSharePicture(v.getId());
				break;
			default:
				clickToShareApp(v.getId());
				break;
			}
		}

	};

	/**
	 * If content is empty, the dialog text is sent as it is. Otherwise it replaces "#input#", so
	 * content "歌-手。#input#" with text "好听" sends "歌-手。好听". pic goes along as a path or address
	 * depending on the type.
	 */
	private void shareToTencent(String music, String singer, int shareType) {
		com.fenberen.musicplayer.util.ShareDialog.show(context, "分享到腾讯微博", music, singer,
				shareType, pic, shareBitmap,
				new com.fenberen.musicplayer.util.ShareDialog.OnShareListener() {

					@Override
					public void onShare(String text) {
						String s = TextUtils.isEmpty(content) ? text : content
								.replace("#input#", text);
						TencentWeibo.shareWeibo(context, s, pic);
					}

					@Override
					public void onDismiss() {
					}
				});
	}

	/**
	 * Same text rule as shareToTencent, sent through SinaWeiboV2 instead.
	 */
	private void shareToSina(String music, String singer, int shareType) {
		com.fenberen.musicplayer.util.ShareDialog.show(context, "分享到新浪微博", music, singer,
				shareType, pic, shareBitmap,
				new com.fenberen.musicplayer.util.ShareDialog.OnShareListener() {

					@Override
					public void onShare(String text) {
						String s = TextUtils.isEmpty(content) ? text : content
								.replace("#input#", text);
						SinaWeiboV2.toShare(context, s, pic);
					}

					@Override
					public void onDismiss() {
					}
				});
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("分享");
	}

	protected void clickToShareApp(int id) {
		// Only the app share checks connectivity first; the other click handlers go straight to
		// their clients.
		if (!NetworkUtil.isNetworkConnectivity(this)) {
			AppUtils.showToastWarn(this, "网络未连接，请检查后尝试");
			return;
		}
		switch (id) {
		// 易信好友
		case R.id.RelativeLayout06:
			if (checkYXInstalled()) {
				// A null model with 0 or 1 chooses between the friend and the timeline target,
				// following the Chinese labels on each case.
				YXShareUtil.shareText(context, null, 0);
			}
			break;
		// 易信朋友圈
		case R.id.RelativeLayout07:
			if (checkYXInstalled()) {
				YXShareUtil.shareText(context, null, 1);
			}
			break;
		// 微信朋友圈
		case R.id.RelativeLayout01:
			if (checkWXInstalled()) {
				WXShareUtil.shareText(context, null, 1);
			}
			break;
		// 微信好友
		case R.id.RelativeLayout02:
			if (checkWXInstalled()) {
				WXShareUtil.shareText(context, null, 0);
			}
			break;
		// 腾讯微博
		case R.id.RelativeLayout03:
			shareToTencent("我要把音乐播放器分享给TA!", "",
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_MUSIC);
			break;
		// 新浪微博
		case R.id.RelativeLayout04:
			shareToSina("我要把音乐播放器分享给TA!", "",
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_MUSIC);
			break;
		// 更多
		case R.id.RelativeLayout05:
			// The system share text comes from config, falling back to the share_app string, and
			// is then reported to ShareManager as "other".
			String url = NetConfig.getStringConfig("shareClientText",
					context.getResources()
							.getString(R.string.share_app));
			AppUtils.share(context, url);
			ShareManager.sendMessage("other");
			break;
		}
	}

	protected void clickToSharePicture(int id) {
		// Builds "name-singer。#input#" and drops "-未知", so an unknown singer "未知" leaves
		// "name。#input#". A null name becomes "null" through String.valueOf.
		content = (new StringBuilder(String.valueOf(musicName)))
				.append("-").append(singerName).append("。#input#").toString();
		content = content.replace("-未知", "");

		switch (id) {
		// 易信好友
		case R.id.RelativeLayout06:
			if (checkYXInstalled()) {
				// The chat clients get the local file path, not the decoded bitmap.
				YXShareUtil.sharePicture(context, pic, 0);
			}
			break;
		// 易信朋友圈
		case R.id.RelativeLayout07:
			if (checkYXInstalled()) {
				YXShareUtil.sharePicture(context, pic, 1);
			}
			break;
		// 微信朋友圈
		case R.id.RelativeLayout01:
			if (checkWXInstalled()) {
				WXShareUtil.sharePicture(context, pic, 1);
			}
			break;
		// 微信好友
		case R.id.RelativeLayout02:
			if (checkWXInstalled()) {
				WXShareUtil.sharePicture(context, pic, 0);
			}
			break;
		// 腾讯微博
		case R.id.RelativeLayout03:
			shareToTencent(musicName, singerName,
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_MUSIC);
			break;
		// 新浪微博
		case R.id.RelativeLayout04:
			shareToSina(musicName, singerName,
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_MUSIC);
			break;
		}

	}

	private void clickToShareAlbums(int id) {
		// All values come from the album response, so they are still null if a row is tapped
		// before it arrives; the rows are only enabled inside networkEnd.
		switch (id) {
		// 易信好友
		case R.id.RelativeLayout06:
			if (checkYXInstalled()) {
				YXShareUtil.shareAlbum(context, shareUrl, album, desc, pic, 0);
			}
			break;
		// 易信朋友圈
		case R.id.RelativeLayout07:
			if (checkYXInstalled()) {
				YXShareUtil.shareAlbum(context, shareUrl, album, desc, pic, 1);
			}
			break;
		// 微信朋友圈
		case R.id.RelativeLayout01:
			if (checkWXInstalled()) {
				WXShareUtil.shareAlbum(context, shareUrl, album, desc, pic, 1);
			}
			break;
		// 微信好友
		case R.id.RelativeLayout02:
			if (checkWXInstalled()) {
				WXShareUtil.shareAlbum(context, shareUrl, album, desc, pic, 0);
			}
			break;
		// 腾讯微博
		case R.id.RelativeLayout03:
			shareToTencent(album, desc,
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_ABULM);
			break;
		// 新浪微博
		case R.id.RelativeLayout04:
			shareToSina(album, desc,
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_ABULM);
			break;
		// 更多
		case R.id.RelativeLayout05:
			// Strips the marker for the system share, and an empty template becomes an empty
			// string.
			String t = TextUtils.isEmpty(content) ? "" : content.replace(
					"#input#", "");
			AppUtils.share(context, t);
			ShareManager.sendMessage("other");
			break;
		}
	}

	private void clickToShareSongs(int id) {
		// Wraps the intent values so the text-share branches and getShareText can build a message
		// when there is no server data.
		PlayModel playModel = new PlayModel();
		playModel.resID = resId;
		playModel.type = resType;
		playModel.musicName = musicName;
		playModel.songerName = singerName;

		switch (id) {
		// 易信好友
		case R.id.RelativeLayout06:
			if (checkYXInstalled()) {
				// A positive resId sends a music card with the server's musicUrl, shareUrl and
				// pic; the default -1 or 0 falls back to plain text.
				if (playModel.resID > 0) {
					YXShareUtil.shareMusic(context, musicUrl, musicName,
							singerName, shareUrl, 0, pic);
				} else {
					YXShareUtil.shareText(context, playModel, 0);
				}
			}
			break;
		// 易信朋友圈
		case R.id.RelativeLayout07:
			if (checkYXInstalled()) {
				if (playModel.resID > 0) {
					YXShareUtil.shareMusic(context, musicUrl, musicName,
							singerName, shareUrl, 1, pic);
				} else {
					YXShareUtil.shareText(context, playModel, 1);
				}
			}
			break;
		// 微信朋友圈
		case R.id.RelativeLayout01:
			if (checkWXInstalled()) {
				if (playModel.resID > 0) {
					WXShareUtil.shareMusic(context, musicUrl, musicName, singerName, shareUrl, 1, pic);
				} else {
					WXShareUtil.shareText(context, playModel, 1);
				}
			}
			break;
		// 微信好友
		case R.id.RelativeLayout02:
			if (checkWXInstalled()) {
				if (playModel.resID > 0) {
					WXShareUtil.shareMusic(context, musicUrl, musicName, singerName, shareUrl, 0, pic);
				} else {
					WXShareUtil.shareText(context, playModel, 0);
				}
			}
			break;
		// 腾讯微博
		case R.id.RelativeLayout03:
			musicName = (playModel == null) ? "我要把音乐播放器分享给TA!"
					: playModel.musicName;
			singerName = (playModel == null) ? "" : playModel.songerName;
			shareToTencent(musicName, singerName,
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_MUSIC);
			break;
		// 新浪微博
		case R.id.RelativeLayout04:
			musicName = (playModel == null) ? "我要把音乐播放器分享给TA!"
					: playModel.musicName;
			singerName = (playModel == null) ? "" : playModel.songerName;
			shareToSina(musicName, singerName,
					com.fenberen.musicplayer.util.ShareDialog.TYPE_WEIBO_MUSIC);
			break;
		// 更多
		case R.id.RelativeLayout05:
			// With no server template, AppUtils.getShareText builds the text from the model;
			// otherwise the marker is removed.
			String content1 = TextUtils.isEmpty(content) ? AppUtils
					.getShareText(context, playModel) : content.replace(
					"#input#", "");
			AppUtils.share(context, content1);
			ShareManager.sendMessage("other");
			break;
		}
	}

	/**
	 * Center-crops to a square. A 400x300 bitmap gives an x offset of (400-300)/2 = 50 and a
	 * 300x300 region, a 300x500 one gives a y offset of 100, and a square bitmap is shown as it
	 * is.
	 */
	private void setBItmap(ImageView shareImg2, Bitmap bmp) {
		if (bmp != null) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			if (w > h) {
				shareImg2.setImageBitmap(Bitmap.createBitmap(bmp, (w - h) / 2,
						0, h, h));
			} else if (w < h) {
				shareImg2.setImageBitmap(Bitmap.createBitmap(bmp, 0, (h - w)
						/ 2, w, w));
			} else {
				shareImg2.setImageBitmap(bmp);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Recycling and clearing the static bitmap here stops the next screen from showing it.
		// Only a back press does this, not the finish calls in the error handlers.
		super.onBackPressed();
		if (shareBitmap != null) {
			shareBitmap.recycle();
			shareBitmap = null;
		}
	}

	/**
	 * Downloads imageUrl off the main thread and decodes it. On success it stores the result in
	 * the outer static shareBitmap and shows it cropped.
	 */
	class LoadImage extends AsyncTask<Void, Void, Bitmap> {

		private ImageView memImageView;
		private String imageUrl;

		public LoadImage(ImageView image, String url) {
			memImageView = image;
			imageUrl = url;
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			byte[] readbytes = null;
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				// Allows five seconds to connect. A bad or null address, a timeout or a read
				// failure is printed and gives null, which leaves the current image untouched.
				con.setConnectTimeout(5000);
				InputStream inputStream = con.getInputStream();
				readbytes = readInputStream(inputStream);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return (readbytes == null) ? null : BitmapFactory.decodeByteArray(
					readbytes, 0, readbytes.length);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				shareBitmap = result;
				setBItmap(memImageView, shareBitmap);
			}
			super.onPostExecute(result);
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns -1, holding the whole body in
		 * memory before it is decoded.
		 */
		public byte[] readInputStream(InputStream in) throws Exception {
			byte[] buf = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((len = in.read(buf)) != -1) {
				outStream.write(buf, 0, len);
			}
			outStream.close();
			byte[] data = outStream.toByteArray();
			return data;
		}
	}

}
