// Stand-in for the Sina Weibo SDK's WeiboParameters: the parameters of a Weibo API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }
}
