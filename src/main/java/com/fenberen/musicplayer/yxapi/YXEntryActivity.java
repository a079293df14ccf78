/*
 * Receives Yixin results after a share. getIYXAPI supplies an API built from
 * YXShareUtil.YX_APP_ID, and the SDK calls onResp and onReq. onResp shows a toast for each
 * send-message result code, reports a "Yixin" share on success and always finishes. onReq only
 * shows the title of an incoming message.
 */
package com.fenberen.musicplayer.yxapi;

import android.util.Log;
import android.widget.Toast;

import com.fenberen.musicplayer.share.weibo.ShareManager;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * @explain 易信分享后接收
 * 
 */

public class YXEntryActivity extends BaseYXEntryActivity {

    @Override
    protected IYXAPI getIYXAPI() {
        // Creates a new API on every call rather than reusing the cached instance from
        // YXShareUtil.getAPI.
        return YXAPIFactory.createYXAPI(this, YXShareUtil.YX_APP_ID);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("Yixin.SDK.YXEntryActivity", "onResp called: errCode=" + resp.errCode + ",errStr=" + resp.errStr + ",transaction=" + resp.transaction);
        switch (resp.getType()) {
            case 1: // 发送消息
                // The cast relies on type 1 being the send-message response.
                SendMessageToYX.Resp result = (SendMessageToYX.Resp) resp;
                // Code 0 shows success and reports the share; -3, -1 and -2 each get their own
                // toast; any other code closes with no message.
                switch (result.errCode) {
                    case 0:
                        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                        ShareManager.sendMessage("Yixin");
                        
                        break;
                    case -3:
                        Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                        Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                break;
        }
        // Runs for every response type, so unhandled types also close the activity.
        this.finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("YX-SDK-Client", "onReq called: transaction=" + req.transaction);
        switch (req.getType()) {
            case 1: // 发送消息
                SendMessageToYX.Req yxReq = (SendMessageToYX.Req) req;
                // Only shows the incoming message's title; the request is not otherwise acted on.
                Toast.makeText(this, yxReq.message.title, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
