package com.telmerex.imusic.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 防止重复触发：同一 key 的事件在上次被接受后 ms 毫秒内再来，视为无效（rubbish）。
 */
public class EventHelper {

    private static final Map<String, Long> lastAccepted = new HashMap<String, Long>();

    /**
     * @return true 表示距离该 key 上次被接受的事件不足 ms 毫秒，本次应忽略；
     *         false 表示本次有效，并从现在起重新计时
     */
    public static synchronized boolean isRubbish(Context context, String key, long ms) {
        long now = System.currentTimeMillis();
        Long last = lastAccepted.get(key);
        if (last != null && now - last < ms) {
            return true;
        }
        lastAccepted.put(key, now);
        return false;
    }
}
