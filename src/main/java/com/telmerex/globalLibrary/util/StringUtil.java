package com.telmerex.globalLibrary.util;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字测量与拆行（歌词显示用），以及乱码判断。
 */
public class StringUtil {

    public static float getStringWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /** 一行文字的高度（下沉减上升） */
    public static float getStringHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** 每个字符的宽度 */
    public static float[] getCharacterWidth(Paint paint, String text) {
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        return widths;
    }

    /**
     * 按宽度把文字拆成多行，每行不超过 width（单个字符超宽时独占一行）；能放下时只有一行。
     */
    public static String[] splitString(Paint paint, String text, int width) {
        if (paint == null || width <= 0 || paint.measureText(text) <= width) {
            return new String[] { text };
        }
        List<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, width, null);
            count = Math.max(count, 1);
            lines.add(text.substring(start, start + count));
            start += count;
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * 是否乱码：去掉空白和 ASCII 标点后，替换字符（U+FFFD）和按单字节编码误读出来的
     * Latin-1 字符（U+0080–U+00FF，如把 GBK 当 ISO-8859-1 读的 ID3 标签）超过四成。
     */
    public static boolean isMessyCode(String text) {
        int total = 0;
        int messy = 0;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c) || (c < 0x80 && !Character.isLetterOrDigit(c))) {
                continue;
            }
            total++;
            if (c == '\uFFFD' || (c >= 0x80 && c <= 0xFF)) {
                messy++;
            }
        }
        return total > 0 && messy > total * 0.4f;
    }
}
