package com.telmerex.imusic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Takes over an activity's content (attachToActivity) so that the user can swipe it out to the
 * right: released past a third of the width it slides away and the activity finishes, otherwise
 * it slides back.
 */
public class ScrollOutLayout extends FrameLayout {
	private static final int SCROLL_DURATION = 300;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private Activity mActivity;
	private float mDownX;
	private boolean mFinishing;

	public ScrollOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Moves the window's content into this layout, in place of this layout's own children, and puts
	 * this layout in the window.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		removeAllViews();
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getRawX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return event.getRawX() - mDownX > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(-(int) Math.max(event.getRawX() - mDownX, 0), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mFinishing = -getScrollX() > getWidth() / 3;
			int targetX = mFinishing ? -getWidth() : 0;
			mScroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, SCROLL_DURATION);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mFinishing && mActivity != null) {
			mFinishing = false;
			mActivity.finish();
		}
	}
}
