/*
 * Shows synced lyrics as three stacked, centred TextViews holding the lines before, at and after
 * the current one, inside a parent ScrollView that is scrolled to keep the current line in view.
 * setLyric passes text or a file to a LyricParser, then setMusicTime asks it for the current
 * index, rebuilds the three texts and posts a scroll. Font sizes come from a stored lyric size
 * setting, read in init and again by refreshSize. isLrcMoveing suppresses the automatic scroll.
 */
package com.fenberen.musicplayer.view.lrc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmerex.imusic.utils.DataConvertUtil;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;

import java.io.File;
import java.util.List;

/**
 * 这是一个绘制歌词的控件
 * 
 */
public class ScrollLyricView extends LinearLayout {

	private LyricParser lyricParser;
	private TextPaint paint;

	private int musicTime;
	private boolean isLrcMoveing = false;
	/**
	 * Index of the last rebuild; setMusicTime skips work while the index stays the same and above
	 * zero.
	 */
	private int lastIndex;

	private int highlightColor = 0;

	private Context context;
	
	/**
	 * 当前行之前、当前行、当前行之后的歌词
	 */
    private TextView lrcBeforeTextView;
    private TextView lrcCurrentTextView;
    private TextView lrcAfterTextView;


	public void setLrcMoveing(boolean isLrcMoveing) {
		this.isLrcMoveing = isLrcMoveing;
	}
	public LyricParser getLyricParser() {
		return lyricParser;
	}

	public ScrollLyricView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ScrollLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.lyricView);
		// Only attribute index 0, the highlight colour, is read, with a fixed fallback.
		highlightColor = array.getColor(0, 0xFF00FF00);
		array.recycle();
		init();
	}

	public ScrollLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.lyricView);
		highlightColor = array.getColor(0, 0xFF00FF00);
		array.recycle();
		init();
	}
    // 各档字号：{其他行, 当前行}
    public  static final int[] level1 = {13,14} ;
    public  static final int[] level2 = {16,17} ;
    public  static final int[] level3 = {17,18} ;
    public  static final int[] level4 = {19,20} ;
    /**
     * Setting values 1 to 4 pick level1 to level4; any other value keeps level2. It needs the text
     * views built in init.
     */
    public void refreshSize(){
    	int size = SharedPreferencesUtil.getLyricType();
		 
		int beforeSize = level2[0];
		int curSize = level2[1];
		
		switch (size) {
		case 1:
			beforeSize = level1[0];
			curSize = level1[1];
			break;
		case 2:
			beforeSize = level2[0];
			curSize = level2[1];
			break;
		case 3:
			beforeSize = level3[0];
			curSize = level3[1];
			break;
		case 4:
			beforeSize = level4[0];
			curSize = level4[1];
			break;
		default:
			break;
		}
		lrcBeforeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, beforeSize);
		lrcCurrentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, curSize);
		lrcAfterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, beforeSize);
    }

	private void init() {
        lrcBeforeTextView = new TextView(context);
        lrcCurrentTextView = new TextView(context);
        lrcAfterTextView = new TextView(context);

        int size = SharedPreferencesUtil.getLyricType();
		 
        int beforeSize = level2[0];
        int curSize = level2[1];
		
		switch (size) {
		case 1:
			beforeSize = level1[0];
			curSize = level1[1];
			break;
		case 2:
			beforeSize = level2[0];
			curSize = level2[1];
			break;
		case 3:
			beforeSize = level3[0];
			curSize = level3[1];
			break;
		case 4:
			beforeSize = level4[0];
			curSize = level4[1];
			break;
		default:
			break;
		}
        lrcBeforeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, beforeSize);
        lrcCurrentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, curSize);
        lrcAfterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, beforeSize);
        
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lrcBeforeTextView.setLayoutParams(lp);
        lrcCurrentTextView.setLayoutParams(lp);
        lrcAfterTextView.setLayoutParams(lp);
        lrcBeforeTextView.setTextColor(getResources().getColor(R.color.lyri_default_color));
        lrcCurrentTextView.setTextColor(getResources().getColor(R.color.lyri_default_color));
        lrcAfterTextView.setTextColor(getResources().getColor(R.color.lyri_default_color));
        // Each view adds 5 px to its line height and multiplies it by 1.2.
        lrcBeforeTextView.setLineSpacing(5, 1.2f);
        lrcCurrentTextView.setLineSpacing(5, 1.2f);
        lrcAfterTextView.setLineSpacing(5, 1.2f);
        lrcAfterTextView.setGravity(Gravity.CENTER);
        lrcCurrentTextView.setGravity(Gravity.CENTER);
        lrcBeforeTextView.setGravity(Gravity.CENTER);
        addView(lrcBeforeTextView);
        addView(lrcCurrentTextView);
        addView(lrcAfterTextView);
		// This paint is passed only to the parser, to measure lines against the content width at a
		// fixed 14 dip.
		paint = new TextPaint();
		paint.setTextSize(DataConvertUtil.dip2px(context, 14));
		paint.setAntiAlias(true);
		lyricParser = new LyricParser();

	}

	public void setHighlightColor(int color) {
		highlightColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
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
	 * 设置歌词
	 * 
	 * @param lyric
	 *            歌词内容
	 */
	public void setLyric(String lyric) {
		System.out.println("setLyric2"+lyric);
		if (TextUtils.isEmpty(lyric))
			clear();
		else
			lyricParser.parser(lyric, paint, getLineMaxWidth());
		isLrcMoveing = false;
		// Rebuilds the texts for the stored time, so new lyrics show before the next time update.
		setMusicTime(musicTime);
	}

	/**
	 * 清空播放歌词
	 */
	public void clear() {
		lyricParser.clear();
		cleanLyricView();
	}

	/**
	 * 设置歌词
	 * 
	 * @param lyricFile
	 *            歌词文件
	 */
	public void setLyric(File lyricFile) {
		System.out.println("setLyric"+lyricFile);
		if (lyricFile == null || !lyricFile.exists() || lyricFile.isDirectory())
			clear();
		else
			lyricParser.parser(lyricFile, paint, getLineMaxWidth());
		isLrcMoveing = false;
		setMusicTime(musicTime);
	}


	/**
	 * 设置当前的播放时间
	 * 
	 * @param musicTime
	 */
	public void setMusicTime(int musicTime) {
		this.musicTime = musicTime;
		int index = lyricParser.getCurrentLyricIndex(musicTime);
		// Index 0 always rebuilds, which also covers the first call while lastIndex is still 0.
		if(index > 0 && index == lastIndex) return;
		lastIndex = index;
		List<String> lines = lyricParser.getAllLyric();
		StringBuilder before = new StringBuilder();
		StringBuilder after = new StringBuilder();
		String current = "";
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Earlier lines get a leading newline, so the before block ends on its last line;
			// later lines get a trailing one, so the after block starts with its first line.
			if(i < index) {
				before.append("\n"+line);
			} else if(i == index) {
				current = line;
			} else if(i > index) {
				after.append(line+"\n");
			}
		}
		
		
		 String before_txt = before.toString();
		 String after_txt = after.toString();
		 if (before_txt!=null&&lrcBeforeTextView != null) lrcBeforeTextView.setText(before_txt);
		 if (current!=null&&lrcCurrentTextView != null){
			 // The highlight colour is reapplied on every rebuild, so setHighlightColor shows on
			 // the next index change.
			 lrcCurrentTextView.setTextColor(highlightColor);
			 lrcCurrentTextView.setText(current);
		 }
		 if (after_txt!=null&&lrcAfterTextView!=null)lrcAfterTextView.setText(after_txt);
		 
         // The cast fails unless the parent is a ScrollView; with no parent, sv is null and the
         // scroll is skipped.
         final ScrollView sv = (ScrollView) getParent();
         
         // 将当前行滚动到父容器中间偏上的位置, once the new text has been laid out
         post(new Runnable() {
           public void run() {
             int x = 0, y = lrcCurrentTextView.getTop();
             // With a 600 px parent and 32 dip equal to 64 px, H is 236, so a current view whose
             // top is at 1000 scrolls to 764.
             if(sv != null&&!isLrcMoveing) {
                    int H = sv.getHeight() / 2-DataConvertUtil.dip2px(context, 32);
                          sv.smoothScrollTo(x, y - H);
             }
           }
         });
	}
	

    /**
     * Empties the three text views without touching the parser; clear pairs it with the parser
     * reset.
     */
    private void cleanLyricView() {
        if (lrcBeforeTextView != null) lrcBeforeTextView.setText("");
        if (lrcCurrentTextView != null) lrcCurrentTextView.setText("");
        if (lrcAfterTextView != null) lrcAfterTextView.setText("");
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
