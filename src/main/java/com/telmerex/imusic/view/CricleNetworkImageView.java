package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView (filled through ImageCacheManager.setImageUrl) that shows its image cut
 * to a circle, as CircleImageView does.
 */
public class CricleNetworkImageView extends NetworkImageView {
	private final Path clipPath = new Path();

	public CricleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CircleImageView.clipToCircle(this, canvas, clipPath);
		super.onDraw(canvas);
	}
}
