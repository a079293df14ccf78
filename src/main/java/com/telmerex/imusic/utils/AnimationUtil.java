package com.telmerex.imusic.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class AnimationUtil {

	/**
	 * Static helpers only; not instantiable.
	 */
	private AnimationUtil() {
	}

	/** begin animation on pre draw. 
	 * @param view
	 * @param animationDrawable
	 */
	public static void startAnimation(final ImageView view,final AnimationDrawable animationDrawable) {
		if(view == null || animationDrawable == null){
			return;
		}
		
		view.setImageDrawable(animationDrawable);
		final ViewTreeObserver vto = view.getViewTreeObserver();
		// The drawable is started just before the first draw, once the view is attached and laid
		// out.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				animationDrawable.start();
				// remove the listener so the animation is started only once
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning false cancels this one drawing pass.
				return false;
			}
		});
	}
	
	/**
	 * Stop the anim if it is running
	 * @param view
	 */
	public static void stopAnimation(ImageView view){
		if(view == null){
			return;
		}
		final Drawable drawable = view.getDrawable();
		if(drawable instanceof AnimationDrawable){
			final AnimationDrawable anim = (AnimationDrawable) drawable;
			if(anim.isRunning()){
				anim.stop();
			}
		}
	}

}
