/*
 * Activity that posts text, optionally with an image, to Sina Weibo and then finishes itself.
 * toShare packs the text and image path into an Intent. onCreate either reuses a stored valid
 * token or starts SSO authorization, whose result comes back through onActivityResult to
 * AuthDialogListener. Once a token exists, share picks a URL upload, a local image upload or a
 * plain text update. mListener then shows the outcome, notifies ShareManager on success and ends
 * the activity through finishShare. If a post fails with error code 21332, the stored token is
 * cleared and authorization runs again before the post is retried.
 */
package com.fenberen.musicplayer.share.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.FileUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.io.File;

/**
 * 分享到新浪微博
 */
public class SinaWeibo extends Activity {
    public static final String WEIBO = "weibo";
    public static final String CONTENT = "content";
    public static final String FILE = "file";
    public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://www.sina.com/";
    public static final String SCOPE =
            "statuses_to_me_read,follow_app_official_microblog," + "invitation_write";

    /**
     * Passed as latitude and longitude to every status call made in share.
     */
    String lat = "";
    String lon = "";

    private WeiboAuth mWeiboAuth;
    private ProgressDialog progress;

    /** 微博 Web 授权接口类，提供登陆等功能  */
    private SsoHandler mSsoHandler;
    private StatusesAPI mStatusesAPI;
    private Oauth2AccessToken mAccessToken;


    /**
     * @param content 分享的内容
     * @param file    分享的文件
     */
    public static void toShare(Context act, String content, String file) {
        if (act != null) {
            Intent intent = new Intent(act, SinaWeibo.class);
            // Needed because act may be a non-Activity Context, and starting an Activity from such
            // a Context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString(CONTENT, content);
            bundle.putString(FILE, file);
            // Both values travel nested in one Bundle under WEIBO, which onCreate reads back; if
            // that Bundle is missing, onCreate finishes at once.
            intent.putExtra(WEIBO, bundle);
            act.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(WEIBO);
        if (bundle == null) {
            Toast.makeText(this, "数据绑定失败，无法分享！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        content = bundle.getString(CONTENT);
        filePath = bundle.getString(FILE);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // A missing or expired stored token leads to SSO authorization. Sharing then continues
        // only from AuthDialogListener, once a valid token arrives.
        if (mAccessToken == null || !mAccessToken.isSessionValid()) {
            mWeiboAuth = new WeiboAuth(this, WEIBO_KEY, REDIRECT_URL,
                    SCOPE);
            mSsoHandler = new SsoHandler(this, mWeiboAuth);
            mSsoHandler.authorize(new AuthDialogListener());
        } else {
            share(mAccessToken);
        }
    }

    private void share(Oauth2AccessToken oauth2AccessToken) {
        mStatusesAPI = new StatusesAPI(oauth2AccessToken);
        showProgressDialog();


        // 关注应用的官方微博，结果忽略
        FriendshipsAPI api = new FriendshipsAPI(oauth2AccessToken);

        api.create(1719032712L, "音乐播放器", new RequestListener() {
            @Override
            public void onComplete(String s) {
            }

            @Override
            public void onWeiboException(WeiboException e) {

            }
        });

        // A path starting with http, https included, is uploaded as an image URL, and an existing
        // local file is decoded and uploaded as a bitmap. A missing file or an empty path falls
        // back to a text-only status.
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("http")) {
                mStatusesAPI.uploadUrlText(content, filePath, null, lat, lon, mListener);
            } else if (FileUtil.fileExists(filePath)) {
                Bitmap btm = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
                mStatusesAPI.upload(content, btm, lat, lon, mListener);
            } else {
                mStatusesAPI.update(content, lat, lon, mListener);
            }
        } else {
            mStatusesAPI.update(content, lat, lon, mListener);
        }
    }

    private void showProgressDialog() {
        // Built once per activity. It is non-cancelable, but any key event reaching it goes to the
        // key listener, which ends the whole share.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage("正在分享，请稍等！");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    finishShare();
                    return true;
                }
            });
        } else {
            if (!progress.isIndeterminate()) {
                progress.setMessage("正在分享，请稍等！");
                progress.show();
            }
        }
    }

    /**
     * 结束分享
     */
    private void finishShare() {
        // Success, failure and cancelled authorization all end here, so the progress dialog is
        // closed before the activity finishes.
        if (progress != null && !progress.isIndeterminate()) {
            progress.dismiss();
        }
        finish();
    }

    /**
     * Set in onCreate and kept in fields so that a later share call, including the retry after
     * re-authorization, can reuse them.
     */
    String content;
    String filePath;

    /**
     * 微博授权认证回调。
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // A valid token is saved through AccessTokenKeeper, so the next share skips
            // authorization; otherwise the returned code is shown and the activity ends.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(SinaWeibo.this, mAccessToken);
                share(mAccessToken);
            } else {
                String code = values.getString("code");
                String message = "授权失败,返回码[" + code + "]";
                Toast.makeText(SinaWeibo.this, message, Toast.LENGTH_LONG).show();
                finishShare();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SinaWeibo.this, "分享失败，您已取消授权！", Toast.LENGTH_LONG).show();
            finishShare();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SinaWeibo.this, "分享失败,授权异常：" + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            finishShare();
        }
    }

    /**
     * 接口回调的回调函数
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // The response prefix decides the case. A status list is only counted. A created
            // status means the post succeeded, and ShareManager is told with source Weibo. Any
            // other text is shown as it is. An empty response just ends the share.
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                        Toast.makeText(SinaWeibo.this,
                                "获取微博信息流成功, 条数: " + statuses.statusList.size(),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    Toast.makeText(SinaWeibo.this, "分享成功！", Toast.LENGTH_LONG).show();
                    ShareManager.sendMessage("Weibo");
                } else {
                    Toast.makeText(SinaWeibo.this, response, Toast.LENGTH_LONG).show();
                }
            }
            finishShare();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            // This error code clears the stored token and starts authorization again without
            // finishing, so a successful new login reruns share with the same content. The lazy
            // creation covers the case where a valid token skipped authorization in onCreate.
            if ("21332".equals(info.error_code)) {
                Toast.makeText(SinaWeibo.this, "授权已注销", Toast.LENGTH_LONG).show();
                AccessTokenKeeper.clear(SinaWeibo.this);
                if (mWeiboAuth == null) {
                    mWeiboAuth = new WeiboAuth(SinaWeibo.this, WEIBO_KEY, REDIRECT_URL,
                            SCOPE);
                }
                if (mSsoHandler == null) {
                    mSsoHandler = new SsoHandler(SinaWeibo.this, mWeiboAuth);
                }
                mSsoHandler.authorize(new AuthDialogListener());
            } else {
                // If any of the parsed fields is set, the parsed info is shown; if none is, the
                // failure is reported as a network problem.
                if (info.error != null || info.error_code != null || info.request != null) {
                    Toast.makeText(SinaWeibo.this, "未知异常：" + info.toString(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SinaWeibo.this, "网络异常，无法分享", Toast.LENGTH_LONG).show();
                }
                finishShare();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog so it is not left on the window of a destroyed
        // activity.
        if (progress != null) {
            progress.dismiss();
        }
        progress = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mSsoHandler != null) {
            // Forwards the SSO result so the SsoHandler can deliver it to AuthDialogListener;
            // without this, authorization done through the client app would not reach the
            // listener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

}
