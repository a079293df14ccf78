/*
 * Draws a vertical index strip of "热门", "#" and A–Z for a singer list and scrolls that list to a
 * section on touch. The height is cut into 29 slices: "热门" spans the first two with its two
 * characters stacked, and every other entry takes one slice shifted down by one. Touch handling
 * undoes that shift to pick an entry and stores it in choose for highlighting. It shows the entry
 * in a centered popup, which a delayed handler message hides after one second, and looks the entry
 * up in the section-to-position map given to setListViewAndPos. Without that map, touches only
 * highlight and show the popup.
 */
package com.telmerex.imusic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.imusic.utils.SizeUtils;
import com.fenberen.musicplayer.R;

import java.util.Map;
import java.util.Set;

/**
 * 歌手界面字母导航,热门+A-Z
 */
public class PinyinNavigateSinger extends View {

	/**
	 * Entry 0 is drawn over two slices, so the strip needs CHAR_LIST.length + 1 slices; the
	 * entries are also the keys looked up in pos.
	 */
	private static final String[] CHAR_LIST = { "热门", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static final int HIDE_OVERLAY = 1;
	private static final int OVERLAY_SHOW_TIME = 1000;

	public PinyinNavigateSinger(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public PinyinNavigateSinger(Context context) {
		super(context);
		init(context, null);
	}

	public PinyinNavigateSinger(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 弹出框消失句柄
	 */
	private final Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the reference makes the next showOverlay create and show a new popup.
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
	 * 歌手pos 列表
	 */
	private Map<String, Integer> pos;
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
	private int selectBg = Color.parseColor("#FF8C00");
	/**
	 * 选择文字颜色
	 */
	private int selectTextColor = Color.parseColor("#FFFFFF");
	/**
	 * 文字颜色
	 */
	private int textColor = Color.parseColor("#FFFFFF");
	/**
	 * 弹窗背景
	 */
	private Drawable overlayBg;

	/**
	 * 初始默认值
	 */
	private void init(Context context, AttributeSet attrs) {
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
		// Taking 8 px off lowers every baseline by 4 px, since each baseline sits half a
		// textHeight above a slice's lower edge. The height comes from the paint's default size,
		// not the 12sp set in onDraw.
		textHeight = fontMetrics.bottom - fontMetrics.top - 8;
	}

	/**
	 * 热门 分成两个字上下绘制，占两行
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// There are 29 slices for 28 entries: at height 580 each slice is 20 px, "热门" fills 0 to
		// 40 and "#" fills 40 to 60.
		float singleHeight = height * 1.0f / (CHAR_LIST.length + 1);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(SizeUtils.getInstance(getContext()).getSp2Int(12));
		int count = CHAR_LIST.length;
		float yLine = 0;
		for (int i = 0; i < count; i++) {
			yLine = singleHeight * i;
			if (i == choose) {
				paint.setColor(selectBg);
				// A selected "热门" gets a highlight two slices tall, with one character drawn in
				// each slice.
				if (i == 0) {
					rectF.set(0, yLine, width, yLine + 2 * singleHeight);
					canvas.drawRoundRect(rectF, bgRadius, bgRadius, paint);
					paint.setColor(selectTextColor);
					String hot = CHAR_LIST[i];
					canvas.drawText(hot.substring(0, 1), (width - paint.measureText(hot.substring(0, 1))) / 2, yLine + singleHeight - textHeight / 2, paint);
					yLine += singleHeight;
					canvas.drawText(hot.substring(1), (width - paint.measureText(hot.substring(1))) / 2, yLine + singleHeight - textHeight / 2, paint);
				} else {
					// Other entries sit one slice below their index, so entry i is highlighted and
					// drawn in slice i + 1.
					rectF.set(0, yLine + singleHeight, width, yLine + 2 * singleHeight);
					canvas.drawRoundRect(rectF, bgRadius, bgRadius, paint);
					paint.setColor(selectTextColor);
					yLine += singleHeight;
					canvas.drawText(CHAR_LIST[i], (width - paint.measureText(CHAR_LIST[i])) / 2, yLine + singleHeight - textHeight / 2, paint);
				}
			} else {
				paint.setColor(textColor);
				if (i == 0) {
					String hot = CHAR_LIST[i];
					canvas.drawText(hot.substring(0, 1), (width - paint.measureText(hot.substring(0, 1))) / 2, yLine + singleHeight - textHeight / 2, paint);
					yLine += singleHeight;
					canvas.drawText(hot.substring(1), (width - paint.measureText(hot.substring(1))) / 2, yLine + singleHeight - textHeight / 2, paint);
				} else {
					// The same one-slice shift as in the selected case keeps the unselected text
					// in line with the touch mapping.
					yLine += singleHeight;
					canvas.drawText(CHAR_LIST[i], (width - paint.measureText(CHAR_LIST[i])) / 2, yLine + singleHeight - textHeight / 2, paint);
				}
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldChoose = choose;
		// Touch rows are split into CHAR_LIST.length + 1 slices, as in onDraw; rows 0 and 1 both map
		// to "热门".
		int row = (int) ((y / getHeight()) * (CHAR_LIST.length + 1));
		// This undoes the drawing shift: at height 580, y=30 gives row 1 and entry 0, and y=50
		// gives row 2 and entry 1 ("#"). Past the bottom the index reaches 28 or more and is
		// ignored. At y=-25 the row is -1.25, cast to -1, giving index -1.
		int index = row >= 1 ? row - 1 : row;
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
			choose = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves within the current entry's slices, including both halves of "热门", are skipped.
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
		// Consuming every event keeps the rest of the gesture coming to this view.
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
		// The popup is built and shown once and then only relabeled, so the overlay built above is
		// used only on that first call.
		if (popOverlay == null) {
			popOverlay = new PopupWindow(overlay, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			popOverlay.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		} else {
			TextView tv = (TextView) popOverlay.getContentView();
			tv.setText(text);
		}
		// Restarting the countdown keeps the popup visible while the finger keeps changing
		// entries.
		mHandler.removeMessages(HIDE_OVERLAY);
		mHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, OVERLAY_SHOW_TIME);
	}

	/**
	 * 导航
	 */
	private void navigate(String selectChar) {
		if (listView == null || pos == null || pos.size() <= 0) {
			return;
		}
		// A Map holds each key once, so at most one scroll is issued per call; an entry missing
		// from the map leaves the list unchanged.
		Set<String> keys = pos.keySet();
		for (final String key : keys) {
			if (!key.equals(selectChar)) {
				continue;
			}
			// Posting defers the smooth scroll to the list's message queue, and the scroll places
			// the section's first row at the top edge.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listView.post(new Runnable() {
					@Override
					@SuppressLint("NewApi")
					public void run() {
						listView.smoothScrollToPositionFromTop(pos.get(key), 0);
					}
				});
			} else {
				// Below API 11
				listView.setSelection(pos.get(key));
			}
		}
	}

	/**
	 * Dismisses the popup without waiting for the timer and clears the reference, so the next
	 * touch recreates it.
	 */
	public void closeOverlay() {
		mHandler.removeMessages(0);
		if (popOverlay != null && popOverlay.isShowing()) {
			popOverlay.dismiss();
			popOverlay = null;
		}
	}

	/**
	 * Maps entries of CHAR_LIST, such as "热门" or "A", to the list position where that section
	 * starts. The reference is held and read on every touch, so later changes to the map take
	 * effect.
	 */
	public void setListViewAndPos(ListView listView, Map<String, Integer> pos) {
		this.listView = listView;
		this.pos = pos;
	}
}
