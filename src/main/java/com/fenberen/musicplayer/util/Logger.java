package com.fenberen.musicplayer.util;

import android.util.Log;

/**
 * 调试输出，以调用类的类名为标签。
 */
public class Logger {

    public static void dout(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), msg);
    }
}
