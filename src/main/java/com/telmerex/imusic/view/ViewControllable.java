/*
 * Paints a bitmap handed in from elsewhere at the view's top-left corner, and draws nothing while
 * none is set.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ViewControllable extends View {
	
	public Bitmap cacheBitmap;

	public ViewControllable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ViewControllable(Context context) {
		super(context);
		init();
	}

	public ViewControllable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		
	}
	
	
	public void setCachaBitmap(Bitmap cacheBitmap){
		this.cacheBitmap = cacheBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(cacheBitmap != null){
			// Drawing holds the bitmap's own lock, so code that also synchronizes on it while
			// writing pixels cannot overlap the draw.
			synchronized (cacheBitmap) {
				canvas.drawBitmap(cacheBitmap, 0, 0, null);	
			}
			
		}
	}
	
	
}
