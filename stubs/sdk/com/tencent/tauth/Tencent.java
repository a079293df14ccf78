// Stand-in for the QQ SDK's Tencent: sign-in and sharing hand off to QQ, which is not installed here, so both end in onError with code -6 (QQ not installed).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** The code the app's listeners read as "QQ is not installed". */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private final QQToken mQQToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** No sign-in succeeds here, so there is never a session. */
    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
    }

    /** No session was begun, so none is ended. */
    public void logout(Context context) {
    }

    /** QQ never opens here, so no result of it comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /** Tells the listener, on the main thread, that QQ is not installed (used by this stand-in's UserInfo too). */
    public static void notInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
        });
    }
}
