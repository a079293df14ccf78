// Stand-in for the Tencent Weibo SDK's HttpCallback: the answer to a Tencent Weibo API request (a ModelResult).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    void onResult(Object result);
}
