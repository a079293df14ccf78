/*
 * Builds and sends Yixin share requests for music, configured or generated text, album web pages
 * and local pictures. Each share method checks connectivity first and shows a toast when offline.
 * It then calls registerApp, which creates the shared static api if needed and registers it before
 * a SendMessageToYX.Req is sent through it. Music and album shares load a cover over the network
 * while a loading dialog shows, shrink it with zoomBitmap, and send from the Handler callback;
 * text and picture shares send at once. Every request gets a transaction from buildTransaction and
 * scene 1 for a positive scene argument, else 0.
 */
package com.fenberen.musicplayer.yxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.telmerex.net.NetConfig;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.WXShareUtil;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;

public class YXShareUtil {

	public static final String YX_APP_ID = "YIXIN_APP_ID_PLACEHOLDER";
	
	/**
	 * Created lazily by getAPI or registerApp with the first context passed in, then shared by
	 * every share method.
	 */
	private static IYXAPI api;

	/**
	 * Later calls return the cached instance and ignore their context.
	 */
	public static IYXAPI getAPI(Context context) {
		if (api == null)
			api = YXAPIFactory.createYXAPI(context, YX_APP_ID);
		return api;
	}

	/**
	 * Unlike getAPI, this registers on every call, and each share method calls it before using
	 * api, so api is set by then.
	 */
	public static void registerApp(Context context) {
		if (api == null)
			api = YXAPIFactory.createYXAPI(context, YX_APP_ID);
		api.registerApp();
	}
	
	/**
	 * 
	 * @param context 上下文
	 * @param musicUrl 音乐地址
	 * @param shareUrl 分享到易信之后的点击地址
	 * @param song 歌曲名称
	 * @param singer 歌手名称
	 * @param SceneTime = 0  会话   = 1  朋友圈 
	 */
	public static void shareMusic(Context context,String musicUrl ,final String song,final String singer,final String shareUrl ,int SceneTime , String musicPicPath ){
		System.out.println("shareUrl="+shareUrl);
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			 AppUtils.showToast(context, "请检测网络！");
		} else {
			// Checked only after connectivity, so an offline device gets the network toast even
			// without a picture path.
			if (musicPicPath == null) {
				AppUtils.showToast(context, "该歌曲分享失败！");
				return;
			}
	        registerApp(context);
	        // Shown before the asynchronous image load and dismissed in the handler whether or not
	        // the load worked.
	        final ProgressDialog mpDialog = WXShareUtil.showLoadingDialog(context);
	        final String userInfoImg = musicPicPath;
	        NetworkDrawable.getNetworkDrawable(context, userInfoImg, new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                // msg.what 0 is taken as a loaded image with a BitmapDrawable in msg.obj; any
	                // other value sends nothing but still dismisses the dialog.
	                if (msg.what == 0) {
	                	Bitmap bm = zoomBitmap(((BitmapDrawable) msg.obj).getBitmap());
	                	YXMusicMessageData music = new YXMusicMessageData();
	                	// Appends a query parameter, so shareUrl is expected to already carry a
	                	// query: "?id=7" becomes "?id=7&source=yixin".
	                	music.musicUrl = shareUrl+"&source=yixin";
	                	music.musicDataUrl = musicUrl;
	                	YXMessage yxMsg = new YXMessage();
	                	yxMsg.messageData = music;
	                	yxMsg.title = song;
	                	yxMsg.description = singer;
	                	yxMsg.thumbData = BitmapUtil.bmpToByteArray(bm, true);
	                	
	                	 // 构造一个Req
	        	        SendMessageToYX.Req req = new SendMessageToYX.Req();
	        	        req.transaction = buildTransaction("music"); // transaction字段用于唯一标识一个请求
	        	        req.message = yxMsg;
	        	        // A SceneTime of 2 gives scene 1; 0 or a negative value gives scene 0.
	        	        req.scene =  SceneTime  > 0 ? 1 : 0;
	        	        api.sendRequest(req);
	                }
	                if (mpDialog != null && mpDialog.isShowing()) {
	                	mpDialog.dismiss();
	                }
	            }
	        });
		}
	}
	
    private static String buildTransaction(final String type) {
        // The id is the type followed by the current time in milliseconds, for example "music"
        // plus the millisecond count; a null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
    }

	/**
	 * 易信分享文本或者网页直接创建SendMessageToYX的请求即可
	 * @param context
	 */
	public static void shareText(Context context,PlayModel playModel, int SceneTime){
		 if (!NetworkUtil.isNetworkConnectivity(context)) {
			 AppUtils.showToast(context, "请检测网络！");
		} else {
			
			registerApp(context);
			
			if(playModel == null) {
				// With no play model, the configured "shareClientText" is shared as a web page; an
				// empty or null value sends nothing and shows a warning.
				String text = NetConfig.getStringConfig("shareClientText", "");
				if(text != null && text.length() > 0) {
					String webUrl;
					// The page URL runs from the last "http" to the end, so with two links the
					// second is used; text without "http" still sends with an empty URL.
					int index = text.lastIndexOf("http");
					if(index >= 0) {
						webUrl = text.substring(index);
					}else{
						webUrl = "";
					}
					YXWebPageMessageData webpage = new YXWebPageMessageData();
					webpage.webPageUrl = webUrl;
					YXMessage msg = new YXMessage(webpage);
					msg.title = "音乐播放器";
					msg.description = text;
					// The app logo serves as the thumbnail because no cover image is loaded here.
					Bitmap thumb = com.fenberen.musicplayer.util.BitmapUtil.getBitmapResource(context, R.drawable.zx_logo);
					msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
					// 构造一个Req
			        SendMessageToYX.Req req = new SendMessageToYX.Req();
			        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
			        req.message = msg;
			        req.scene = SceneTime  <= 0   ? 0 : 1;
			        api.sendRequest(req);
				}else{
					AppUtils.showToastWarn(context, "分享内容错误！");
				}
				
			}else{
				// With a play model, a plain text message is sent with no title or thumbnail.
				String text = AppUtils.getShareText(context, playModel);
				YXTextMessageData textObj = new YXTextMessageData();
			    textObj.text = text;
			    YXMessage msg = new YXMessage();
			    msg.messageData = textObj;
			    msg.description = text;
			    // 构造一个Req
			    SendMessageToYX.Req req = new SendMessageToYX.Req();
			    req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			    req.message = msg;
			    req.scene = SceneTime  <= 0 ? 0 : 1;
			    api.sendRequest(req);
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param shareUrl
	 * @param album
	 * @param desc
	 * @param pic
	 * @param SceneTime = 0  会话   = 1  朋友圈 
	 */
	public static void shareAlbum(Context context,final String shareUrl,final String album,final String desc,String pic,int SceneTime ){
		 if (!NetworkUtil.isNetworkConnectivity(context)) {
			 AppUtils.showToast(context, "请检测网络！");
		} else {
			registerApp(context);
	        final ProgressDialog mpDialog = WXShareUtil.showLoadingDialog(context);
	        final String userInfoImg = pic;
	        NetworkDrawable.getNetworkDrawable(context, userInfoImg, new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                if (msg.what == 0) {
	                	// zoomBitmap recycles the drawable's own bitmap when it makes a new one,
	                	// so that drawable must not be drawn afterwards.
	                	Bitmap bm = zoomBitmap(((BitmapDrawable) msg.obj).getBitmap());
	                	// 初始化一个YXWebPageMessageData，填写url
	        	        YXWebPageMessageData webPage = new YXWebPageMessageData();
	        	        webPage.webPageUrl = shareUrl;
	        	        
	        	        // 构造一个YXMessage
	        	        YXMessage message = new YXMessage(webPage);
	        	        message.title = album;
	        	        message.description = desc;
	        	        message.thumbData = BitmapUtil.bmpToByteArray(bm, true);
	        	        
	        	        // 构造一个Req
	        	        SendMessageToYX.Req req = new SendMessageToYX.Req();
	        	        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
	        	        req.message = message;
	        	        req.scene = SceneTime  > 0 
	        		                  ? 1
	        		                  : 0;
	        	        
	        	        // The dialog is dismissed here when the image loaded, and below on a
	        	        // failed load.
	        	        if (mpDialog != null && mpDialog.isShowing()) {
	        	        	mpDialog.dismiss();
	        	        }
	        	        
	        	        // 调用api接口发送数据到易信
	        	        api.sendRequest(req);
	                } else if (mpDialog != null && mpDialog.isShowing()) {
	                	mpDialog.dismiss();
	                }
	            }
	        });
		}
	}
	
	  /**
     * 图片压缩
     * @param mBitmap
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap mBitmap) {
        BitmapFactory.Options mOption = new BitmapFactory.Options();
        mOption.inJustDecodeBounds = false;
        int bmpWidth = mBitmap.getWidth();
        int bmpHeight = mBitmap.getHeight();
        // Each axis is scaled to 210 pixels on its own, so the aspect ratio is not kept: 420x300
        // gives factors 0.5 and 0.7 and a 210x210 result.
        float scaleWidth = (float) 210 / bmpWidth;
        float scaleHeight = (float) 210 / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // For a 210x210 input both factors are 1, and createBitmap can return the source itself,
        // which the check below leaves unrecycled.
        Bitmap btm = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
        // The source bitmap is recycled unless it is returned itself, so callers must not use the
        // bitmap they passed in after this call.
        if (btm != mBitmap) {
            mBitmap.recycle();
        }
        return btm;
    }
	
	/**
	 * 易信分享图片 
	 * @param context
	 * @param picPath
	 * @param SceneTime = 0  会话   = 1  朋友圈 
	 */
	public static void sharePicture(Context context,String picPath ,int SceneTime){
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			 AppUtils.showToast(context, "请检测网络！");
		} else {
			// An existing file is required because the message carries only the path; the image is
			// not embedded.
			File file = new File(picPath);
			if(!file.exists()) {
				AppUtils.showToast(context, "图片不存在..." + picPath);
			} else {
				
				registerApp(context);
				
				YXImageMessageData imgObj = new YXImageMessageData();
			    imgObj.imagePath = picPath;
			    YXMessage msg = new YXMessage();
			    msg.messageData = imgObj;
			
			    // 设置缩略图
			    Bitmap bmp = BitmapFactory.decodeFile(picPath);
	    		// 缩放图片
			    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			    if (thumbBmp != bmp) {
			    	bmp.recycle();
			    }
    			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
			    
			    // 构造一个Req
			    SendMessageToYX.Req req = new SendMessageToYX.Req();
			    req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
			    req.message = msg;
			    // Same scene rule as the other shares: a positive SceneTime gives 1, otherwise 0.
			    req.scene = SceneTime  <= 0   ? 0 : 1;
			    // 调用api接口发送数据到易信
			    api.sendRequest(req);
			}
		}
	}
	
}
