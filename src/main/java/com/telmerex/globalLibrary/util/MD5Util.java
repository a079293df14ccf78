package com.telmerex.globalLibrary.util;

import com.telmerex.imusic.utils.HttpDownloader;

/**
 * MD5 摘要。
 */
public class MD5Util {

    /** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
    public static String getMD5String(String s) {
        return HttpDownloader.md5(s);
    }
}
