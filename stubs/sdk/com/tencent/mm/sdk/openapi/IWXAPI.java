// Stand-in for the WeChat SDK's IWXAPI: the share hand-off to WeChat, which is not installed here.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    void unregisterApp();

    /** Hands the request to WeChat; false when it could not be handed on. */
    boolean sendReq(BaseReq req);

    /** Passes a request or response that WeChat sent in the intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
