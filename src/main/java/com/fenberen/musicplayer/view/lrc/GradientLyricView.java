/*
 * Shows one lyric line at a time in a TextView and sweeps a hard-edged two-color gradient across
 * it in step with playback. setLyric hands text or a file to the LyricParser, then setMusicTime
 * looks up the current line index and, when it changes, resets the sweep, measures the text and
 * rebuilds the shader. onDraw moves the gradient by movUnit pixels per frame and schedules the
 * next frame from the line's begin and end times, so the sweep lasts about as long as the line.
 * Lines wider than viewWidth start at x = winWidth - viewWidth and scroll left once the sweep
 * passes three quarters of the screen width.
 */
package com.fenberen.musicplayer.view.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.StringUtil;

import java.io.File;
import java.util.List;

public class GradientLyricView extends TextView {

    private LyricParser lyricParser = null;
    private Paint mPaint = null;
    private int winWidth = 0;
    private boolean isFirst = false;
    /**
     * Sweep distance in pixels after which a long line starts scrolling; set to three quarters of
     * the screen width in init.
     */
    private int longPart = 0;
    int viewWidth = 0;
    private int foreTextColor = 0xfff55010;
    private int backTextColor = 0xfffca710;
    private Matrix mGradientMatrix;
    private LinearGradient mLinearGradient;
    private boolean isLong = false;
    /**
     * Pixels the gradient edge advances per frame, from moveSize.
     */
    private int movUnit = 0;
    private int textWidth = 0;
    private String currTextStr = "";
    private int musicTime = 0;
    private int currIndex = -1;
    private int oldIndex = 0;
    private int centerVertical = 0;
    private int centerHorizontal = 0;
    /**
     * Current gradient shift in pixels; reset to 0 whenever a new line is selected.
     */
    private int mTranslate = 0;

    public GradientLyricView(Context context) {
        super(context);
        init();
    }

    public GradientLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        lyricParser = new LyricParser();
        mPaint = getPaint();
        mGradientMatrix = new Matrix();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        winWidth = wm.getDefaultDisplay().getWidth();
        longPart = winWidth * 3 / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On the first draw the view has its final size, so the positions that depend on getWidth
        // and getHeight are computed once more here.
        if (!isFirst) {
            isFirst = true;
            if (viewWidth != 0 && textWidth > viewWidth) {
                isLong = true;
                centerHorizontal = winWidth - viewWidth;
            } else {
                isLong = false;
                centerHorizontal = getTextX(currTextStr);
            }

            centerVertical = getTextY();
            setGradientColor(foreTextColor, backTextColor);

            textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
            movUnit = moveSize(textWidth, currTextStr);
        }
        // The sweep stops once the shift passes the text width plus 10 pixels; no further frame is
        // then scheduled and the line stays fully colored.
        if (mGradientMatrix != null && textWidth > 0
                && mTranslate <= (textWidth + 10)) {
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);

            long beignTime = lyricParser.getBeginTime(musicTime);
            long endTime = lyricParser.getEndTime(musicTime);
            long sliceTime = 1;
            if (currTextStr.length() > 0) {
                // Frame delay is the line's duration times the per-frame step over the text width,
                // so the edge crosses the text in about the line's time; e.g. 3000 ms, 300 px text
                // and movUnit 5 give 50 ms per frame over 60 frames.
                sliceTime = (endTime - beignTime) * movUnit / textWidth;
            }
            postInvalidateDelayed(sliceTime - 10);
            mTranslate += movUnit;

            // A long line is pulled left by however far the sweep has gone past longPart.
            if (isLong && mTranslate > longPart) {
                centerHorizontal = -mTranslate + longPart;
            }
        }
        canvas.drawText(currTextStr, centerHorizontal, centerVertical, mPaint);
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    public void setGradientColor(int foreColor, int backColor) {
        foreTextColor = foreColor;
        backTextColor = backColor;

        // The gradient runs from the text's x back to x 0 with both stops at 0.01, which gives a
        // sharp edge instead of a blend: pixels to the left of the edge take foreTextColor and
        // those to the right take backTextColor, so translating the matrix rightward colors the
        // line.
        mLinearGradient = new LinearGradient(getTextX(currTextStr),
                centerVertical, 0, centerVertical, new int[]{backTextColor,
                foreTextColor}, new float[]{0.01f, 0.01f},
                Shader.TileMode.CLAMP);

        mPaint.setShader(mLinearGradient);
    }

    /**
     * Average character width divided by 3; e.g. 300 px over 10 characters gives 30, so 10 px per
     * frame. An empty string gives 0.
     */
    private int moveSize(int textWidth, String str) {
        int moveSize = 0;
        if (str.length() > 0) {
            int num = textWidth / str.length();
            moveSize = num / 3;
        }
        return moveSize;
    }

    public void setMusicTime(int musicTime) {
        this.musicTime = musicTime;

        // The previous index is kept so the display is rebuilt only when playback enters a
        // different line.
        oldIndex = currIndex;
        currIndex = lyricParser.getCurrentLyricIndex(musicTime);

        List<String> allLyrics = lyricParser.getAllLyric();
        // getCurrentLyricIndex returns 0 rather than -1 when no line matches, so the get below
        // stays in range whenever the list is non-empty.
        if (allLyrics.size() > 0 && currIndex != oldIndex) {
            mTranslate = 0;
            currTextStr = allLyrics.get(currIndex);

            textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
            movUnit = moveSize(textWidth, currTextStr);

            if (viewWidth != 0 && textWidth > viewWidth) {
                isLong = true;
                centerHorizontal = winWidth - viewWidth;
            } else {
                isLong = false;
                centerHorizontal = getTextX(currTextStr);
            }

            centerVertical = getTextY();

            setGradientColor(foreTextColor, backTextColor);
            postInvalidate();
        }
    }

    public void setLrcTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);

        centerHorizontal = getTextX(currTextStr);
        centerVertical = getTextY();
    }

    private int getTextX(String str) {
        int viewWidth = getWidth();
        // Left x that centers the text; it is negative when the text is wider than the view.
        return (int) ((viewWidth - StringUtil.getStringWidth(mPaint, str)) / 2F);
    }

    private int getTextY() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Baseline from the view height and the font height; e.g. height 100 and text height 40
        // give (100 + 20) / 2 = 60.
        return (getHeight() + textHeight / 2) / 2;
    }

    public LyricParser getLyricParser() {
        return lyricParser;
    }

    public void setLyric(String lrcStr) {
        if (TextUtils.isEmpty(lrcStr)) {
            clear();
            currTextStr = "";
            textWidth = 0;
            // Resetting to -1 makes the next loaded lyric's index count as a change, so it gets
            // drawn.
            currIndex = -1;
            postInvalidate();
        } else {
            lyricParser.parser(lrcStr);
        }
        // Reapplies the current playback time so the new lyrics appear at once, provided the
        // resulting index differs from the previous one.
        setMusicTime(musicTime);
    }

    public void setLyric(File lrcFile) {
        if ((lrcFile != null) && lrcFile.exists() && !lrcFile.isDirectory()) {
            lyricParser.parser(lrcFile);
        } else {
            clear();
        }
        setMusicTime(musicTime);
    }

    public void clear() {
        lyricParser.clear();
    }

}
