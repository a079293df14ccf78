package com.telmerex.imusic.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 尺寸换算：dip、sp 转为像素。
 */
public class SizeUtils {

    private static SizeUtils instance;
    private final DisplayMetrics metrics;

    private SizeUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static synchronized SizeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SizeUtils(context.getApplicationContext());
        }
        return instance;
    }

    public int getDip2Int(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics));
    }

    public int getSp2Int(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }
}
