// Stand-in for Fresco's GenericDraweeHierarchy: the drawable a drawee shows, into which a loaded image fades.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.TransitionDrawable;

public class GenericDraweeHierarchy {
    private final Resources mResources;
    private final int mFadeDuration;
    /** Stays the same drawable while the image inside it changes, so a view sets it once. */
    private final DrawableWrapper mTopLevelDrawable = new DrawableWrapper(null) {
    };

    GenericDraweeHierarchy(Resources resources, int fadeDuration) {
        mResources = resources;
        mFadeDuration = fadeDuration;
    }

    public Drawable getTopLevelDrawable() {
        return mTopLevelDrawable;
    }

    public void setImage(Bitmap bitmap) {
        Drawable image = new BitmapDrawable(mResources, bitmap);
        if (mFadeDuration > 0) {
            TransitionDrawable fade = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT), image });
            fade.startTransition(mFadeDuration);
            image = fade;
        }
        mTopLevelDrawable.setDrawable(image);
    }

    /** Drops the image shown, as when a new controller takes over. */
    public void reset() {
        mTopLevelDrawable.setDrawable(null);
    }
}
