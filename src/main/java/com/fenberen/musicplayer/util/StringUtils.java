package com.fenberen.musicplayer.util;

import java.math.BigDecimal;

/**
 * 字符串工具。
 */
public class StringUtils {

    /**
     * 图片地址在本地缓存里的文件名：路径的最后一段，去掉查询串；
     * 如 "http://host/pic/a/123.jpg?w=80" → "123.jpg"。
     */
    public static String subImageUrl(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 以分计的价格按元显示，带上分的部分；如 200 → "2"，250 → "2.50"。
     */
    public static String fenToYuan(int fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
