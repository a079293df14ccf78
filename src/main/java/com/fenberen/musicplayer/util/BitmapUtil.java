/*
 * Static bitmap helpers: building a bitmap of a requested size by tiling or stretching a source,
 * decoding resources as if they were high-density, scaling by explicit width and height,
 * converting dp to pixels, and rasterising any Drawable. The methods are independent and keep no
 * state.
 */
package com.fenberen.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class BitmapUtil {

    /*
     * 用oBitmap平铺生成指定宽高的Bitmap; tileMode为null的方向按比例拉伸
     */
    public static Bitmap getTiledBitmap(Bitmap oBitmap, int requestWidth, int requestHeight, TileMode tileModeX,
            TileMode tileModeY) {
        Bitmap resultBitmap = null;
        Bitmap tBitmap = null;
        BitmapShader bitmapSharder = null;
        // A non-positive width or height skips all drawing and returns null.
        if (requestWidth > 0 && requestHeight > 0) {
            resultBitmap = Bitmap.createBitmap(requestWidth, requestHeight, Config.ARGB_8888);
            Paint paint = new Paint();
            Canvas bmpCanvas = new Canvas(resultBitmap);
            float ratioX = 1;
            float ratioY = 1;
            // A null mode means stretch on that axis: the ratio becomes requested/source and CLAMP
            // is used, so no tiling happens there. For example, a 10x20 source with request
            // 100x40, X null and Y REPEAT gives ratioX 10 and ratioY 1.
            if (tileModeX == null) {
                ratioX = (float) requestWidth / (float) oBitmap.getWidth();
                tileModeX = TileMode.CLAMP;
            }
            if (tileModeY == null) {
                ratioY = (float) requestHeight / (float) oBitmap.getHeight();
                tileModeY = TileMode.CLAMP;
            }
            if (ratioX == 1 && ratioY == 1) {
                bitmapSharder = new BitmapShader(oBitmap, tileModeX, tileModeY);
            } else {
                Matrix matrix = new Matrix();
                matrix.setScale(ratioX, ratioY);
                // The intermediate bitmap is resized only along stretched axes; in the example it
                // is 100x20, and the shader then repeats it vertically to fill 100x40.
                tBitmap = Bitmap.createBitmap(ratioX == 1 ? oBitmap.getWidth() : requestWidth,
                        ratioY == 1 ? oBitmap.getHeight() : requestHeight, Config.ARGB_8888);
                Canvas newBmpCanvas = new Canvas(tBitmap);
                newBmpCanvas.drawBitmap(oBitmap, matrix, null);
                bitmapSharder = new BitmapShader(tBitmap, tileModeX, tileModeY);
            }
            paint.setShader(bitmapSharder);
            // drawPaint fills the whole canvas with the shader, which is what produces the tiling
            // or clamping across the result.
            bmpCanvas.drawPaint(paint);
        }
        return resultBitmap;
    }

    public static Bitmap getBitmapResource(Context context, int resid) {
        Bitmap bitmap = null;
        // A null context or a resource id of 0 returns null without decoding.
        if (context != null && resid != 0) {
            // A matching target density makes the decoder rescale as if every resource were drawn
            // at 240 dpi (hdpi); on a 480 dpi screen a 100-pixel-wide image decodes to 200 pixels.
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                options.inTargetDensity = densityDpi;
                bitmap = BitmapFactory.decodeResource(context.getResources(), resid, options);
            } catch (Exception npe) {
                npe.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 缩放Bitmap图片
     * 
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        if (width >= 0 && height >= 0) {
            // The final true enables filtering, which smooths the scaled pixels.
            Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            return newbm;
        }
        return null;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null)
            return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Drawable转Bitmap：BitmapDrawable直接取其位图，其他按固有尺寸（无尺寸时1x1）绘制
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap rather than a copy, so changing or recycling it
            // affects the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds leaves the drawable's bounds changed after the call, which matters if it is
        // also shown on screen.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
