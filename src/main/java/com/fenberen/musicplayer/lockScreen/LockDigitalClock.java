/*
 * DigitalClock that sets its own text: "k:mm" when the system uses 24-hour time, otherwise "hh:mm"
 * with a morning or afternoon label in front. onAttachedToWindow starts a ticker that rewrites the
 * text and re-posts itself on each whole second of uptime until onDetachedFromWindow sets
 * mTickerStopped. A settings content observer is registered at construction and again on
 * re-attach, and unregistered on detach; its onChange does nothing.
 */
package com.fenberen.musicplayer.lockScreen;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class LockDigitalClock extends DigitalClock {

	private Calendar mCalendar;

	private final static String m12 = "hh:mm";

	private final static String m24 = "k:mm";

	private FormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;

	private Handler mHandler;

	private boolean mTickerStopped = false;

	public LockDigitalClock(Context context) {
		super(context);
		// Kept for the ticker, which checks the 24-hour setting through it.
		this.context = context;
		initClock(context);
	}

	private Context context;
	public LockDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new FormatChangeObserver();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
	}

	private class FormatChangeObserver extends ContentObserver {

		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		// Detaching nulls the observer, so a view attached again registers a new one here.
		if (mFormatChangeObserver == null) {
			mFormatChangeObserver = new FormatChangeObserver();
			getContext().getContentResolver().registerContentObserver(
					Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		}
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped) {
					return;
				}
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				CharSequence t;
				if (android.text.format.DateFormat.is24HourFormat(LockDigitalClock.this.context)) {
					t = DateFormat.format(m24, mCalendar);
					setText(t);
				} else {
					String strTime = "";
					if (Calendar.AM == mCalendar.get(Calendar.AM_PM)) {
						strTime = "上午";
					} else {
						strTime = "下午";
					}
					t = DateFormat.format(m12, mCalendar);
					setText(strTime + " " + t);
				}
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Rounds up to the next whole second of uptime: now = 12345 gives next = 13000, in
				// the same clock that postAtTime uses.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs at once, so the text is right before the first whole second passes.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any tick already posted sees this flag and returns without posting another.
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
		mFormatChangeObserver = null;
	}

}
