/*
 * Draws time-synced lyrics straight onto a TextView canvas, one row per parsed line, and
 * highlights the line at the current music time either character by character or as a whole.
 * setLyric hands text or a file to a LyricParser. setMusicTime stores the playback position and
 * invalidates. onDraw then asks the parser for the line list and the current index. While
 * isLrcMoveing is set, the first visible row comes from drags fed through setBeginIndex; otherwise
 * it follows playback so the current line sits half a page down.
 */
package com.fenberen.musicplayer.view.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.StringUtil;
import com.fenberen.musicplayer.R;

import java.io.File;
import java.util.List;

/**
 * 这是一个绘制歌词的控件
 * 
 */
public class LyricView extends TextView {

	/**
	 * Alignment codes read into alig; the default 0 centres each line, and a value outside these
	 * three leaves lines at x = 0.
	 */
	private static final int RIGHT = 2;
	private static final int CENTER = 0;
	private static final int LEFT = 1;

	public static final int STYLE_WORLD = 0;
	public static final int STYLE_LINE = 1;

	private LyricParser lyricParser;
	private TextPaint paint;
	private int lineHeight;
	private int lineOffset;

	private int musicTime;
	private boolean isLrcMoveing = false;
	/**
	 * Set once the parser has re-split lines to the content width; the split waits for a draw with
	 * a positive width, since the width is zero before layout.
	 */
	private boolean isSplitLyric = false;

	private int alig = 0;

	private int highlightColor = 0;

	private int style = LyricView.STYLE_WORLD;

	public boolean isLrcMoveing() {
		return isLrcMoveing;
	}

	public void setLrcMoveing(boolean isLrcMoveing) {
		this.isLrcMoveing = isLrcMoveing;
	}

	public LyricParser getLyricParser() {
		return lyricParser;
	}

	public LyricView(Context context) {
		super(context);
		init();
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.lyricView);
		// Attribute indices 0 to 3 give highlight colour, style, row offset and alignment; missing
		// ones fall back to a fixed colour and zeros.
		highlightColor = array.getColor(0, 0xFF00FF00);
		style = array.getInt(3, 0);
		lineOffset = array.getInt(1, 0);
		alig = array.getInt(2, 0);
		array.recycle();
		init();
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.lyricView);
		highlightColor = array.getColor(0, 0xFF00FF00);
		style = array.getInt(3, 0);
		lineOffset = array.getInt(1, 0);
		alig = array.getInt(2, 0);
		array.recycle();
		init();
	}

	private void init() {
		paint = new TextPaint();
		paint.setTextSize(getTextSize());
		paint.setAntiAlias(true);
		lineHeight = (int) Math.ceil(StringUtil.getStringHeight(paint));
		lyricParser = new LyricParser();

	}

	@Override
	public void setHighlightColor(int color) {
		highlightColor = color;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int beginIndex = getBeginIndex();

		if (!isSplitLyric && getLineMaxWidth() > 0) {
			lyricParser.splitLrc(paint, getLineMaxWidth());
			isSplitLyric = true;
		}
		List<String> lines = lyricParser.getAllLyric();

		int index = lyricParser.getCurrentLyricIndex(musicTime);
		// At most one page is drawn; with 30 lines, 10 rows per page and beginIndex 25, only 5
		// rows are drawn.
		for (int i = beginIndex, j = 0, size = beginIndex
				+ Math.min(getLineSize(), lines.size() - beginIndex); i < size; i++, j++) {
			String line = lines.get(i);
			int x = getLineX(line);
			// Baseline of row j; padding 20, lineHeight 30 and offset 6 put row 0 at 56 and row 1
			// at 92.
			int y = getPaddingTop() + (lineHeight + lineOffset) * (j + 1);

			if (i == index) {
				switch (style) {
				case LyricView.STYLE_WORLD:
					// 卡拉OK方式的
					if (TextUtils.isEmpty(line)) {// 如果内容为空则整行高亮
						paint.setColor(highlightColor);
						canvas.drawText(line, x, y, paint);
						break;
					}
					long beginTime = lyricParser.getBeginTime(musicTime);
					long endTime = lyricParser.getEndTime(musicTime);
					// Each character gets an equal whole-millisecond share; 10000 to 12000 over 8
					// characters gives 250, so at an effective time of 10600 characters 0 to 2 are
					// highlighted.
					long eachTime = (endTime - beginTime) / line.length();
					float[] widths = StringUtil.getCharacterWidth(paint, line);
					int currentX = x;
					for (int k = 0, length = line.length(); k < length; k++) {
						if (k * eachTime + beginTime <= musicTime
								+ lyricParser.getOffset()) {
							paint.setColor(highlightColor);
						} else {
							paint.setColor(getTextColors().getDefaultColor());
						}
						canvas.drawText(line.substring(k, k + 1), currentX, y,
								paint);
						currentX += widths[k];
					}
					break;
				case LyricView.STYLE_LINE:
					// 整行高亮
					paint.setColor(highlightColor);
					canvas.drawText(line, x, y, paint);
					break;
				}
			} else {
				paint.setColor(getTextColors().getDefaultColor());
				canvas.drawText(line, x, y, paint);
			}
		}
	}

	/**
	 * Returns the first row to draw and stores it in beginIndex. During a drag it clamps to 0 up
	 * to half a page past the last full page, for example 25 for 30 lines and 10 rows. Otherwise
	 * the current index 12 with 10 rows starts at 7, and negative starts become 0.
	 */
	private int getBeginIndex() {
		int lineSize = getLineSize();
		int maxSize = lyricParser.getAllLyric().size() - getLineSize();
		if (isLrcMoveing) {
			if (beginIndex > 0 && beginIndex > maxSize + lineSize / 2)
				beginIndex = maxSize + lineSize / 2;
			if (beginIndex < 0)
				beginIndex = 0;
			return beginIndex;
		} else {
			int index = lyricParser.getCurrentLyricIndex(musicTime)
					- lineSize / 2;
			beginIndex = (index >= 0 ? index : 0);
			return (index >= 0 ? index : 0);
		}
	}

	private int beginIndex = 0;
	int count = 0;
	float mDistance = 0;

	/**
	 * Acts only on every sixth call: if the summed distance then exceeds one row pitch, the first
	 * row moves one line, forward for positive and back for negative, and the sum is discarded.
	 * getBeginIndex only keeps the result while isLrcMoveing is set.
	 */
	public void setBeginIndex(float distance) {
		mDistance += distance;

		// 累计若干次滑动后再按距离移动一行
		if (count < 5) {
			count++;
		} else {
			if (mDistance > lineHeight + lineOffset) {
				beginIndex++;
			} else if (-mDistance > lineHeight + lineOffset) {
				beginIndex--;
			}
			mDistance = 0;
			count = 0;
			postInvalidate();
		}
	}

	/**
	 * 获取一行最大宽度
	 * 
	 * @return
	 */
	private int getLineMaxWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * 获取一页显示行数
	 * 
	 * @return
	 */
	private int getLineSize() {
		// Height 400 with 20 padding each side and pitch 36 gives 10 rows.
		return (getHeight() - this.getPaddingBottom() - this.getPaddingTop())
				/ (lineHeight + lineOffset);
	}

	/**
	 * 计算所给字符串在屏幕中的应该开始的X位置
	 * 
	 * @param line
	 * @return
	 */
	private int getLineX(String line) {
		int x = 0;
		int w = getWidth();
		switch (alig) {
		case CENTER:// 居中
			x = (int) ((w - StringUtil.getStringWidth(paint, line)) / 2);
			break;
		case LEFT:// 居左
			x = getPaddingLeft();
			break;
		case RIGHT:// 居右
			x = (int) (w - this.getPaddingRight() - StringUtil.getStringWidth(
					paint, line));
			break;
		}
		return x;
	}

	/**
	 * 设置歌词
	 * 
	 * @param lyric
	 *            歌词内容
	 */
	public void setLyric(String lyric) {
		if (TextUtils.isEmpty(lyric))
			clear();
		else
			lyricParser.parser(lyric, paint, getLineMaxWidth());
		// Loading lyrics ends any drag, so the view follows playback again.
		isLrcMoveing = false;
		postInvalidate();
	}

	/**
	 * 设置歌词
	 * 
	 * @param lyricFile
	 *            歌词文件
	 */
	public void setLyric(File lyricFile) {
		if (lyricFile == null || !lyricFile.exists() || lyricFile.isDirectory())
			clear();
		else
			lyricParser.parser(lyricFile, paint, getLineMaxWidth());
		isLrcMoveing = false;
		postInvalidate();
	}

	/**
	 * 清空播放歌词
	 */
	public void clear() {
		lyricParser.clear();
	}

	/**
	 * 设置当前的播放时间
	 * 
	 * @param musicTime
	 */
	public void setMusicTime(int musicTime) {
		this.musicTime = musicTime;
		postInvalidate();
	}

	/**
	 * 判断歌词控件是否相等
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof LyricView) {
			LyricView lrc = (LyricView) o;
			return this.getId() == lrc.getId();
		} else {
			return super.equals(o);
		}
	}

}
