/*
 * Draws a vertical index strip of "#" and A–Z and turns touches on it into list jumps. A touch
 * maps the finger's height to one of 27 equal slices, and the picked letter is stored in choose.
 * That letter is highlighted on the next draw, shown in a centered popup and matched against the
 * pinyin list given to setListViewAndPinyin. The popup is reused while it stays open, and a
 * delayed handler message dismisses it one second after the last change; closeOverlay dismisses it
 * at once. Until the list and its pinyin are set, touches only highlight and show the popup.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.fenberen.musicplayer.R;

import java.util.List;

/**
 * 拼音A-Z导航
 */
public class PinyinNavigate extends View {

	/**
	 * The order fixes both drawing and touch mapping: entry i owns slice i of the view height, and
	 * its text is the prefix that navigate matches.
	 */
	private static final String[] CHAR_LIST = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static final int SHOW_OVERLAY = 0;
	private static final int HIDE_OVERLAY = 1;
	/**
	 * Milliseconds the popup stays up after the last letter change.
	 */
	private static final int OVERLAY_SHOW_TIME = 1000;

	public PinyinNavigate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public PinyinNavigate(Context context) {
		super(context);
		init(context, null);
	}

	public PinyinNavigate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 弹出框消失句柄
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing popOverlay after dismissing makes the next showOverlay build and show a
			// fresh popup instead of relabeling a closed one.
			if (msg.what == HIDE_OVERLAY) {
				if (popOverlay != null && popOverlay.isShowing()) {
					popOverlay.dismiss();
					popOverlay = null;
				}
			}
		}
	};

	/**
	 * 绘制区域
	 */
	private RectF rectF;
	/**
	 * 画笔
	 */
	private Paint paint;
	/**
	 * 弹出窗口
	 */
	private PopupWindow popOverlay;
	/**
	 * 字体高度
	 */
	private float textHeight;
	/**
	 * 导航列表
	 */
	private ListView listView;
	/**
	 * userpinyin 列表
	 */
	private List<String> pinyinList;
	/**
	 * 弹出窗口文字大小
	 */
	private float overlayTextSize = 20;
	/**
	 * 圆角半径
	 */
	private int bgRadius = 5;
	/**
	 * 当前选择
	 */
	private int choose = -1;
	/**
	 * 弹出窗口文字颜色
	 */
	private int overlayTextColor = Color.parseColor("#FFFFFF");
	/**
	 * 选择背景颜色
	 */
	private int selectBg = Color.parseColor("#ec407a");
	/**
	 * 选择文字颜色
	 */
	private int selectTextColor = Color.parseColor("#FFFFFF");
	/**
	 * 文字颜色
	 */
	private int textColor = Color.rgb(110, 110, 110);
	/**
	 * 弹窗背景
	 */
	private Drawable overlayBg;

	/**
	 * 初始默认值
	 */
	private void init(Context context, AttributeSet attrs) {
		// Without attributes, as from the one-argument constructor, the field defaults stand, and
		// overlayBg stays null so the popup has no background.
		if (attrs != null) {
			// 属性下标对应 R.styleable.pinyinNavigate 中的顺序
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pinyinNavigate);
			selectBg = typedArray.getColor(0, selectBg);
			textColor = typedArray.getColor(2, textColor);
			selectTextColor = typedArray.getColor(1, selectTextColor);
			bgRadius = typedArray.getInteger(3, bgRadius);

			overlayBg = typedArray.getDrawable(6);
			overlayTextColor = typedArray.getColor(4, overlayTextColor);
			overlayTextSize = typedArray.getDimension(5, overlayTextSize);
			typedArray.recycle();
		}
		rectF = new RectF();
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// This height comes from the paint's default text size, before onDraw sets 12dp, and it
		// sets the baseline offset for every letter.
		textHeight = fontMetrics.bottom - fontMetrics.top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each of the 27 letters gets an equal slice; at a height of 540 each slice is 20 px tall.
		float singleHeight = height * 1.0f / CHAR_LIST.length;
		int count = CHAR_LIST.length;
		float yLine = 0;
		for (int i = 0; i < count; i++) {
			yLine = singleHeight * i;
			paint.setTextSize(PhoneUtil.getInstance(getContext()).dp2px(12));
			if (i == choose) {
				paint.setColor(selectBg);
				rectF.set(0, yLine, width, yLine + singleHeight);
				canvas.drawRoundRect(rectF, bgRadius, bgRadius, paint);
				paint.setColor(selectTextColor);
				// The text is centered horizontally, and its baseline sits half a textHeight above
				// the slice's lower edge.
				canvas.drawText(CHAR_LIST[i], (width - paint.measureText(CHAR_LIST[i])) / 2, yLine + singleHeight - textHeight / 2, paint);
			} else {
				paint.setColor(textColor);
				canvas.drawText(CHAR_LIST[i], (width - paint.measureText(CHAR_LIST[i])) / 2, yLine + singleHeight - textHeight / 2, paint);
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldChoose = choose;
		// This uses the same slicing as onDraw: at height 540, y=130 gives 130/540*27 = 6.5, cast
		// to 6, which is "F". The cast truncates toward zero, so y just above the top still yields
		// 0. A y at or past the bottom yields 27 or more and is ignored.
		int index = (int) ((y / getHeight()) * CHAR_LIST.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (index >= 0 && index < CHAR_LIST.length) {
				choose = index;
				showOverlay(CHAR_LIST[index]);
				navigate(CHAR_LIST[index]);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing only clears the highlight; the popup stays until the delayed hide message
			// fires.
			choose = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves within the same slice are skipped, so the popup and list are not reset on
			// every pixel.
			if (oldChoose != index) {
				if (index >= 0 && index < CHAR_LIST.length) {
					choose = index;
					showOverlay(CHAR_LIST[index]);
					navigate(CHAR_LIST[index]);
					invalidate();
				}
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	/**
	 * 显示弹出窗口
	 */
	private void showOverlay(String text) {
		TextView overlay = new TextView(getContext());
		if (overlayBg != null) {
			overlay.setBackgroundDrawable(overlayBg);
		}
		overlay.setTextColor(overlayTextColor);
		overlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, overlayTextSize);
		overlay.setGravity(Gravity.CENTER);
		overlay.setText(text);
		// Only the first call creates and shows the popup. Later calls relabel its existing
		// TextView, and the overlay built above goes unused.
		if (popOverlay == null) {
			popOverlay = new PopupWindow(overlay, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			popOverlay.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		} else {
			TextView tv = (TextView) popOverlay.getContentView();
			tv.setText(text);
		}
		// Removing the pending hide first restarts the one-second countdown, so the popup stays up
		// while the finger keeps changing letters.
		mHandler.removeMessages(HIDE_OVERLAY);
		mHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, OVERLAY_SHOW_TIME);
	}

	/**
	 * 导航
	 */
	private void navigate(String selectChar) {
		// Without a list and non-empty pinyin data there is nothing to scroll to.
		if (listView == null || pinyinList == null || pinyinList.size() <= 0) {
			return;
		}
		int count = pinyinList.size();
		for (int i = 0; i < count; i++) {
			String pinyin = pinyinList.get(i);
			if (TextUtils.isEmpty(pinyin)) {
				continue;
			}

			// "#" jumps to the top, but only once a non-empty entry is reached, so a list whose
			// pinyin entries are all empty does not scroll.
			if ("#".equals(selectChar)) {
				listView.setSelection(0);
				break;
			}

			// Matching upper-cases the entry, so with entries "bei" and "Bo", choosing "B" selects
			// index 0. No match leaves the list where it is.
			if (pinyin.toUpperCase().startsWith(selectChar)) {
				listView.setSelection(i);
				// 只显示相同的第一个
				break;
			}
		}
	}

	/**
	 * Hides the popup without waiting for the timer and clears the reference, so the next touch
	 * recreates it.
	 */
	public void closeOverlay() {
		mHandler.removeMessages(SHOW_OVERLAY);
		if (popOverlay != null && popOverlay.isShowing()) {
			popOverlay.dismiss();
			popOverlay = null;
		}
	}

	/**
	 * navigate passes pinyinList indices straight to setSelection, so entry i should describe list
	 * row i.
	 */
	public void setListViewAndPinyin(ListView listView, List<String> pinyinList) {
		this.listView = listView;
		this.pinyinList = pinyinList;
	}
}
