package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetClientShareUrl;
import com.fenberen.musicplayer.R;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Static helpers that build WeChat share requests and send them through one shared IWXAPI
 * instance, which is created lazily.
 */
public class WXShareUtil {
    // 微信APP ID
    private final static String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Holds one instance for the whole process. The share methods call sendReq on it, so one of
     * the register methods must have run first or they throw a NullPointerException.
     */
    static IWXAPI wxApi;
    /**
     * Creates the instance on first call with whatever context is passed. Later calls return the
     * same instance and ignore the context argument.
     */
    public static IWXAPI getWXAPI(Context context) {
        if(wxApi == null) {
            // 注册微信
            wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        }

        return wxApi;
    }

    /**
     * Builds the instance from the application context, so it does not keep an Activity alive, and
     * then registers the app id. It registers on every call, not only the first.
     */
    public static void registerApp(Context context) {
        if(wxApi == null) {
            // 注册微信
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        }
        wxApi.registerApp(WX_APP_ID);
    }

    public static void unregisterApp() {
        if(wxApi != null) {
            // 将app id 从微信注册信息中移除
            wxApi.unregisterApp();
        }
    }

    public interface IGetShareDataListener {
        /**
         * 返回为是否处理成功
         */
        boolean getDataDone();
    }

    public static void shareWebPage(int shareType, String webpageUrl,String tittle ,String descriotion) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title =
                tittle;
        msg.description =
                descriotion;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene =shareType;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    public static void shareMusic(final Context context, final String musicUrl,final String song,
                                  final String singer,final String shareUrl , final int SceneTime,final String musicPicPath) {
        System.out.println("shareUrl:"+shareUrl);
        getWXAPI(context);
        // Unregisters and then registers again, so the app id is registered afresh before each
        // music share.
        unregisterApp();
        registerApp(context);

        final ProgressDialog mpDialog = showLoadingDialog(context);
        // The literal string "null" is treated like a missing path. It gets the default album art
        // instead of a network fetch.
        if (musicPicPath!=null && !"null".equals(musicPicPath)&&!"".equals(musicPicPath)) {
            NetworkDrawable.getNetworkDrawable(context, musicPicPath ,  new Handler(){

                public void handleMessage(android.os.Message msg) {

                    // musicDataUrl 为用户要播放的音频文件地址
                    WXMusicObject music = new WXMusicObject();

                    music.musicUrl = shareUrl;
                    music.musicDataUrl = musicUrl;

                    WXMediaMessage WXmsg = new WXMediaMessage();
                    WXmsg.mediaObject = music;
                    WXmsg.title = song;
                    WXmsg.description =singer;
                    // A what of 0 means the drawable loaded, and msg.obj is a BitmapDrawable. Any
                    // other value falls back to the bundled default cover.
                    if(msg.what ==0 ){
                        Bitmap bm = ((BitmapDrawable)msg.obj).getBitmap();
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);

                        // The source bitmap is recycled once the 100x100 copy exists, unless it is
                        // that copy itself. If a cache also hands out that bitmap, the next user
                        // would find it already recycled.
                        if (thumbBmp != bm) {
                            bm.recycle();
                        }
                        System.out.println("=================NetworkDrawable success============");
                        WXmsg.thumbData = Bitmap2Bytes(thumbBmp);

                    }else {
                        System.out.println("=================NetworkDrawable false============");
                        WXmsg.thumbData = Bitmap2Bytes(((BitmapDrawable)context.getResources().getDrawable(R.drawable.player_album_default)).getBitmap());
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("music");
                    req.message = WXmsg;
                    // A SceneTime of 0 posts to the timeline (Moments). Every other value sends to
                    // a chat session.
                    if (SceneTime ==0) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    wxApi.sendReq(req);
                    // The dialog is dismissed only after sendReq, so it stays up while the
                    // thumbnail is being fetched.
                    if (mpDialog != null && mpDialog.isShowing()) {
                        mpDialog.dismiss();
                    }
                };
            });
        }else {

            WXMusicObject music = new WXMusicObject();
            music.musicUrl = shareUrl;
            music.musicDataUrl = musicUrl;

            WXMediaMessage WXmsg = new WXMediaMessage();
            WXmsg.mediaObject = music;
            WXmsg.title = song;
            WXmsg.description =singer;

            WXmsg.thumbData = Bitmap2Bytes(((BitmapDrawable)context.getResources().getDrawable(R.drawable.player_album_default)).getBitmap());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = WXmsg;
            if (SceneTime ==0) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

            }else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            wxApi.sendReq(req);
            if (mpDialog != null && mpDialog.isShowing()) {
                mpDialog.dismiss();
            }

        }

    }

    /**
     * Encodes as PNG. The quality argument of 90 has no effect for PNG. Returns null for a null
     * bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        byte[] result = null;

        if (bm == null) {
            return result;
        }
        Log.e("", "-=-=-=-=-=-=-=-=-=-=-=-=-=Bitmap2Bytes()");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
        result = baos.toByteArray();
        // If the result is over 36 KB (36864 bytes), the bitmap is shrunk to 3/4 width and
        // encoding repeats until it fits. For example 200 becomes 150, then 112, then 84. The new
        // height is set to the new width, so a non-square image ends up square. The bitmap passed
        // in is recycled on every retry, so the caller's bitmap cannot be used after a shrink.
        if (result.length > 36*1024) {// 大小不能超过36k，否则缩小到3/4后重试
            int newWidth = bm.getWidth()  * 3/4;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, newWidth, newWidth, true);
            bm.recycle();
            return Bitmap2Bytes(thumbBmp);
        }
        return result;
    }

    static String buildTransaction(final String type) {
        // Appends the current milliseconds, for example "music1700000000000". Two calls with the
        // same type in the same millisecond produce the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    public static void shareText(final Context context, PlayModel playModel , final int SceneTime) {
        // Stops before any registering or requesting when the device has no network.
        if(!NetworkUtil.isNetworkConnectivity(context)){
            AppUtils.showToast(context, "请检测网络！");
            return;
        }
        registerApp(context);
        // A null playModel shares the app itself. The server supplies the title, text, link and
        // picture, and the title falls back to a built-in string when the server sends an empty
        // one.
        if(playModel==null){
            CmdGetClientShareUrl cmd= new CmdGetClientShareUrl();
            cmd.request.source = "Weixin";
            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context){

                @Override
                protected void networkEnd(Object cmdObj) {
                    final CmdGetClientShareUrl cmd = (CmdGetClientShareUrl) cmdObj;
                    String title="音乐播放器";
                    if(!TextUtils.isEmpty(cmd.response.shareClientTitle)){
                        title = cmd.response.shareClientTitle;
                    }
                    String text=cmd.response.shareClientText;
                    String webUrl=cmd.response.shareWebUrl;
                    String pic = cmd.response.shareClientPic;
                    final WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webUrl;
                    final WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webpage;
                    msg.title = title;
                    msg.description = text;
                    // 图片
                    HttpDownloader.asyncDownWithExtraCache(context, pic,
                            new HttpDownloader.DownFileListener(context){

                                @Override
                                protected boolean onProgress(String url, long total,
                                                             long current) {
                                    return false;
                                }

                                @Override
                                protected void onFinished(String url, String savePath) {
                                    try {
                                        Bitmap bitmap = BitmapFactory
                                                .decodeFile(savePath);
                                        // decodeFile may return null. Bitmap2Bytes then returns
                                        // null, and the page is sent with no thumbnail.
                                        msg.thumbData = Bitmap2Bytes(bitmap);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
                                        req.message = msg;
                                        if (SceneTime ==0) {
                                            req.scene = SendMessageToWX.Req.WXSceneTimeline;

                                        }else {
                                            req.scene = SendMessageToWX.Req.WXSceneSession;
                                        }
                                        wxApi.sendReq(req);
                                    } catch(OutOfMemoryError oom){
                                        System.gc();
                                        oom.printStackTrace();
                                    } catch (Exception e) {
                                        AppUtils.showToastWarn(context, "分享失败，请稍后重试");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected void onError(String url, String savePath) {
                                    AppUtils.showToastWarn(context, "分享失败，请稍后重试");
                                }


                            });
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    super.networkError(cmdObj, resCode, resInfo);
                    AppUtils.showToastWarn(context, resInfo);
                }
            });
            return;
        }
        // When a track is given, a plain text message is sent with text built from the track. It
        // needs no network lookup here.
        String text = AppUtils.getShareText(context, playModel);
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        if (SceneTime ==0) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        }else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Shows the share's loading dialog on the given context. Only a non-Activity context needs the
     * system alert window type, and if the window cannot be added the share goes on without it.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        ProgressDialog mpDialog = new ProgressDialog(context);
        mpDialog.setMessage("加载中,请稍后...");
        if (!(context instanceof Activity)) {
            mpDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        try {
            mpDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return mpDialog;
    }

    /**
     * 分享专辑
     */
    public static void shareAlbum(final Context context, final String shareUrl, final String album, final String desc, final String pic, final int SceneTime) {
        System.out.println("shareUrl:"+shareUrl+"desc:"+album+"desc:"+desc+" pic:"+pic+"SceneTime"+SceneTime);
        registerApp(context);

        final ProgressDialog mpDialog = showLoadingDialog(context);
        // Nothing is sent when the cover fails to load. The dialog is only dismissed, and unlike
        // shareMusic there is no default thumbnail.
        NetworkDrawable.getNetworkDrawable(context, pic ,  new Handler(){
            public void handleMessage(Message msg) {
                if(msg.what ==0 ){
                    Bitmap bm = ((BitmapDrawable)msg.obj).getBitmap();
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
                    if (thumbBmp != bm) {
                        bm.recycle();
                    }

                    WXWebpageObject web = new WXWebpageObject();
                    web.webpageUrl = shareUrl;
                    WXMediaMessage WXmsg = new WXMediaMessage(web);
                    // Both title and description are set to desc. The album argument is only
                    // logged.
                    WXmsg.title = desc;
                    WXmsg.description = desc;
                    WXmsg.setThumbImage(thumbBmp);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = WXmsg;
                    if (SceneTime ==0) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    // In this method the dialog is dismissed before sendReq, the reverse of the
                    // order in shareMusic.
                    if (mpDialog != null && mpDialog.isShowing()) {
                        mpDialog.dismiss();
                    }
                    wxApi.sendReq(req);
                }else {
                    if (mpDialog != null && mpDialog.isShowing()) {
                        mpDialog.dismiss();
                    }
                }
            };
        });
    }

    public static void sharePicture(Context context, String picPath, int SceneTime) {
        // The file is checked before registering, so a missing picture only shows a toast and
        // sends nothing.
        final File file = new File(picPath);
        if(!file.exists()) {
            AppUtils.showToast(context, "图片不存在..." + picPath);
            return;
        }

        registerApp(context);

        WXImageObject imgObj = new WXImageObject();

        imgObj.setImagePath(picPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 缩略图
        Bitmap bmp = BitmapFactory.decodeFile(picPath);

        // decodeFile returns null for a file it cannot decode, and scaling null then throws.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = buildTransaction("img");
        req.message = msg;
        if (SceneTime ==0) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        }else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

/*************直接从微信得到的数据的解析************************/
    private static Bundle bundle;
    /**
     * Keeps the Bundle from an incoming WeChat request so getTransaction can read it later.
     * getTransaction must be called after this is set.
     */
    public static void setTransaction(Bundle bund) {
        bundle = bund;
    }

    public static String getTransaction() {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }

}
