package com.telmerex.imusic.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（背景虚化）。
 */
public class BitmapUtils {

    /**
     * 返回 bitmap 的模糊副本：水平、垂直方向的盒式模糊各做三遍，效果接近高斯模糊。
     * 原图不变。radius 小于 1 时返回原样的副本。
     *
     * @param context 未使用，可为 null
     */
    public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius);
            boxBlur(temp, pixels, h, w, radius);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 对 in 的每一行（宽 w、共 h 行）做半径 r 的滑动平均，边缘外的像素按边缘像素计，
     * 结果转置写入 out（out 为 h 宽、w 行），这样两次调用即完成水平与垂直两个方向。
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        int size = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (int) (a / size) << 24 | (int) (red / size) << 16 | (int) (g / size) << 8
                        | (int) (b / size);
                int pOut = in[row + Math.max(x - r, 0)];
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
