package com.fenberen.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.musicplayer.R;

/**
 * Plays a GIF resource (attribute gif, or setMovieResource) in a loop, scaled down to fit the view
 * and centred. The attribute paused holds it on its first frame.
 */
public class GifView extends View {
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart;
	private boolean mPaused;
	private float mScale = 1f;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
		int movieResourceId = array.getResourceId(R.styleable.GifView_gif, 0);
		mPaused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (movieResourceId != 0) {
			setMovieResource(movieResourceId);
		}
	}

	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();
		float scaleW = 1f;
		float scaleH = 1f;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && movieWidth > MeasureSpec.getSize(widthMeasureSpec)) {
			scaleW = (float) MeasureSpec.getSize(widthMeasureSpec) / movieWidth;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && movieHeight > MeasureSpec.getSize(heightMeasureSpec)) {
			scaleH = (float) MeasureSpec.getSize(heightMeasureSpec) / movieHeight;
		}
		mScale = Math.min(scaleW, scaleH);
		setMeasuredDimension(resolveSize((int) (movieWidth * mScale), widthMeasureSpec),
				resolveSize((int) (movieHeight * mScale), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_MOVIE_DURATION;
		mMovie.setTime(mPaused ? 0 : (int) ((now - mMovieStart) % duration));
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * mScale) / 2f, (getHeight() - mMovie.height() * mScale) / 2f);
		canvas.scale(mScale, mScale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (!mPaused && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
