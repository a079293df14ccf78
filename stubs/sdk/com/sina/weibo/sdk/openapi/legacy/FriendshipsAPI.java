// Stand-in for the Sina Weibo SDK's FriendshipsAPI: follows a Weibo account through AsyncWeiboRunner, which can't reach Weibo from here.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

public class FriendshipsAPI {

    public FriendshipsAPI(Oauth2AccessToken accessToken) {
    }

    public void create(long uid, String screenName, RequestListener listener) {
        AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/friendships/create.json", null, "POST", listener);
    }
}
