/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the current intent to the
 * API from WXShareUtil, which calls back onReq or onResp on this activity. Every request stores
 * its intent extras through WXShareUtil.setTransaction, and a type 3 request also forwards to
 * WelcomeActivity. Each response maps its error code to a toast, reports a "Weixin" share on
 * success and closes the activity.
 */
package com.fenberen.musicplayer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.share.weibo.ShareManager;
import com.fenberen.musicplayer.ui.WelcomeActivity;
import com.fenberen.musicplayer.util.WXShareUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WXShareUtil.getWXAPI(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        Log.e("", "--------==------==--------onReq-----==---" + req.getType());
        // The extras are stored for every request type before the switch, including types the
        // switch ignores.
        WXShareUtil.setTransaction(getIntent().getExtras());
        switch (req.getType()) {
            case 3:
                // 微信端请求打开App，转到欢迎页
                Intent mIntent = new Intent(this, WelcomeActivity.class);
                mIntent.setAction("wx_share_select"); // 微信分享标记
                startActivity(mIntent);
                // The activity has no content of its own, so it finishes right after handing off
                // to the welcome screen.
                finish();
                break;
        }
    }

    /**
     * 第三方向微信发送请求，微信处理完数据请求后调用该方法
     */
    @Override
    public void onResp(BaseResp rep) {
        // 0 means no toast, since Android resource ids are never 0. For example, ERR_USER_CANCEL
        // shows errcode_cancel, while an unlisted code leaves 0 and closes without a message.
        int result = 0;

        switch (rep.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                ShareManager.sendMessage("Weixin");
                // Only a successful share reports to ShareManager and unregisters the app; cancel
                // and deny only show a toast.
                WXShareUtil.unregisterApp();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                break;
        }

        if (result != 0) {
            AppUtils.showToast(this, getResources().getString(result));
        }

        // Finishes for every error code, including ones the switch does not list.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TEST", "onNewIntent");

        // Without setIntent, getIntent in onReq would still return the intent that first started
        // the activity, and the stale extras would be stored.
        setIntent(intent);
        WXShareUtil.getWXAPI(this).handleIntent(intent, this);
    }
}
