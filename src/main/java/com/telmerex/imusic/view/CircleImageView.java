package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {
	private final Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipToCircle(this, canvas, clipPath);
		super.onDraw(canvas);
	}

	static void clipToCircle(View view, Canvas canvas, Path clipPath) {
		clipPath.reset();
		clipPath.addCircle(view.getWidth() / 2f, view.getHeight() / 2f, Math.min(view.getWidth(), view.getHeight()) / 2f,
				Path.Direction.CW);
		canvas.clipPath(clipPath);
	}
}
