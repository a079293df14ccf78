// Stand-in for the Tencent Weibo SDK's WeiboToken: what a passed sign-in gives.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
    public String accessToken;
    public long expiresIn;
    public String openID;
}
