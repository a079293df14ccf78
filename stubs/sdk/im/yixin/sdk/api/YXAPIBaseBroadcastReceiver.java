// Stand-in for the Yixin SDK's YXAPIBaseBroadcastReceiver: hears Yixin start for the app. Yixin is not installed here, so no broadcast of it arrives.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getAppId();

    protected void onAfterYixinStart(YXMessageProtocol msg) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
