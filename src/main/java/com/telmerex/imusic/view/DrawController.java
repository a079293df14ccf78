/*
 * Runs a frame loop for a DrawableView tree on a background thread. Each pass, about every 30 ms,
 * ticks the tree with the elapsed milliseconds, redraws it into an offscreen bitmap owned by the
 * controlled view, and asks that view to repaint. The bitmap is created on the first draw at 200
 * dip square. startRefreshThread starts the loop unless one is alive. pauseRefreshThread stops it
 * by clearing the flag and the thread reference, both checked on every pass.
 * delayPauseRefreshByFrame schedules that stop a given number of passes ahead.
 */
package com.telmerex.imusic.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.telmerex.imusic.utils.DataConvertUtil;

public class DrawController {
	public static final String TAG = "DrawController";
	public Thread mThread;
	private ViewControllable mView;
	public Handler uiHandler;
	public Class<Thread> ThreadClass;
	public Bitmap mCacheBitmap;
	public Canvas mCacheCanvas;
	public boolean isRefreshThread = false;
	int delayFrameCount = 0;
	public DrawableView mDrawableView;

	public DrawController(ViewControllable view, DrawableView drawableView) {
		this.mView = view;
		this.mDrawableView = drawableView;
		// Registering here also passes the controller down to every current child of the drawable
		// tree.
		this.mDrawableView.setDrawController(this);
	}

	public void startRefreshThread() {
		// A loop that is still alive is reused rather than started a second time.
		if (isRefreshThread && mThread != null && mThread.isAlive()) {
			Log.d(TAG, "The draw thread is running,so it will not be restart");
		} else {
			isRefreshThread = true;
			try {
				mThread = new RunThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mThread != null)
				mThread.start();
		}
	}


	/**
	 * Counts down once per loop pass. For example, 3 pauses the loop right after the third frame
	 * from now; 0 means no delayed pause.
	 */
	public void delayPauseRefreshByFrame(int frameCount) {
		this.delayFrameCount = frameCount;
	}

	public void pauseRefreshThread() {
		delayFrameCount = 0;
		this.isRefreshThread = false;
		// Clearing mThread ends the loop, because the loop runs only while mThread == this. An old
		// RunThread still running after a restart exits for the same reason.
		this.mThread = null;
	}

	public ViewControllable getControlledView() {
		return mView;
	}

	public void runOnUIThread(Runnable runnableAction) {
		if (mView != null && mView.getHandler() != null) {
			mView.getHandler().post(runnableAction);
		} else {
			Log.e(TAG, "can't run on ui thread,the original view is null");
		}
	}

	public class RunThread extends Thread {
		@Override
		public void run() {
			int elaspeTime = 0;
			long lastFrameTime = 0;
			while (isRefreshThread && mThread == this) {
				if (mDrawableView != null) {
					if (lastFrameTime > 0) {
						// The first frame ticks with 0; later frames tick with the wall-clock gap,
						// that is, the 30 ms sleep plus the time spent ticking and drawing.
						elaspeTime = (int) (System.currentTimeMillis() - lastFrameTime);
					} else {
						elaspeTime = 0;
					}
					lastFrameTime = System.currentTimeMillis();
					mDrawableView.enterTick(elaspeTime);
					draw();
				}
				if (delayFrameCount > 0) {
					delayFrameCount--;
					if (delayFrameCount == 0) {
						pauseRefreshThread();
					}
				}
				try {
					Thread.sleep(30L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void draw() {
		Log.d(TAG, "====  draw");
		try {
			// The bitmap belongs to the controlled view; this controller keeps references to it
			// and to a Canvas that draws into it.
			if (mView.cacheBitmap == null) {
				try {
					mView.cacheBitmap = Bitmap.createBitmap(
							DataConvertUtil.dip2px(mView.getContext(), 200),
							DataConvertUtil.dip2px(mView.getContext(), 200),
							Bitmap.Config.ARGB_8888);
					mCacheBitmap = mView.cacheBitmap;
					mCacheCanvas = new Canvas(mView.cacheBitmap);
				} catch (OutOfMemoryError oom) {
					System.gc();
					oom.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				mCacheCanvas = new Canvas(mView.cacheBitmap);
			} else if (mCacheBitmap == null) {
				mCacheBitmap = mView.cacheBitmap;
				mCacheCanvas = new Canvas(mView.cacheBitmap);
			}
			if (mCacheBitmap == null) {
				Log.e("DrawContraller",
						"An error has occurred in the draw method,can't created the view's cacheBitmap");
				return;
			}
			// clear last frame
			synchronized (mView.cacheBitmap) {
				// Erasing to transparent first stops the previous frame from showing through. Both
				// the erase and the draw run while holding the bitmap's monitor.
				mCacheBitmap.eraseColor(Color.TRANSPARENT);
				mDrawableView.enterDraw(mCacheCanvas);
			}
			// postInvalidate is the call that may be made from this background thread; it makes
			// the view repaint from the cache bitmap.
			mView.postInvalidate();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Call the draw method
	 */
	public void invalidate() {
		// Draws one frame on the caller's thread without ticking, so state is not advanced.
		draw();
	}
}
