// Stand-in for the Tencent Weibo SDK's Authorize: the web sign-in screen. Tencent Weibo can't be reached from here, so it closes at once with AUTH_FAIL.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Authorize extends Activity {
    public static final int REQUEST_CODE = 1024;
    /** The int extra of the result Intent: AUTH_SUCCESS, AUTH_FAIL or AUTH_CANCEL. */
    public static final String AUTH_RESULT = "auth_result";
    public static final int AUTH_SUCCESS = 0;
    public static final int AUTH_FAIL = 1;
    public static final int AUTH_CANCEL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(AUTH_RESULT, AUTH_FAIL));
        finish();
    }
}
