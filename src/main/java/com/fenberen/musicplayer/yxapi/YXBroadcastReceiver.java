/*
 * Gives the Yixin SDK's base broadcast receiver this app's id through getAppId; the start hook
 * only defers to the base class.
 */
package com.fenberen.musicplayer.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class YXBroadcastReceiver extends YXAPIBaseBroadcastReceiver {

	public static final String appID = "YIXIN_RECEIVER_APP_ID_PLACEHOLDER";

    @Override
    protected String getAppId() {
        return appID;
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol msg) {
        // 启动了易信,分享易信消息时调用,一般调用配置统计方法,如果收集启动易信的统计数据，请在此调用配置统计的方法
        super.onAfterYixinStart(msg);
    }
}
