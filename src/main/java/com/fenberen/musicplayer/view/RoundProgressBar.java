package com.fenberen.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenberen.musicplayer.R;

/**
 * A ring whose arc shows progress out of roundmax, from the top clockwise, with the percentage in
 * its centre when roundtextIsDisplayable. roundstyle STROKE (0) draws the arc as a line, FILL (1)
 * as a filled sector.
 */
public class RoundProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int roundColor;
	private final int roundProgressColor;
	private final float roundWidth;
	private final int textColor;
	private final float textSize;
	private final int max;
	private final boolean textIsDisplayable;
	private final int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = array.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = array.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0x2e, 0xb8, 0x5c));
		roundWidth = array.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = array.getColor(R.styleable.RoundProgressBar_roundtextColor, Color.rgb(0x2e, 0xb8, 0x5c));
		textSize = array.getDimension(R.styleable.RoundProgressBar_roundtextSize, 15);
		max = array.getInteger(R.styleable.RoundProgressBar_roundmax, 100);
		textIsDisplayable = array.getBoolean(R.styleable.RoundProgressBar_roundtextIsDisplayable, true);
		style = array.getInt(R.styleable.RoundProgressBar_roundstyle, STROKE);
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String percent = (int) (progress * 100f / max) + "%";
			canvas.drawText(percent, centre - paint.measureText(percent) / 2, centre + textSize / 3, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}

	/**
	 * Clamps progress to 0..roundmax; callable from any thread.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
