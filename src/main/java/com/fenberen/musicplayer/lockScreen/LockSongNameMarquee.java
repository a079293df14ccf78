/*
 * TextView that always reports itself as focused, so text set to scroll as a marquee keeps moving
 * without holding real focus; each constructor also requests focus.
 */
package com.fenberen.musicplayer.lockScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LockSongNameMarquee extends TextView {
	  
    public LockSongNameMarquee(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        requestFocus();
    }  
  
    public LockSongNameMarquee(Context context) {  
        super(context);  
        requestFocus();
    }  
  
    public LockSongNameMarquee(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        requestFocus();
    }  
  
    @Override  
    public boolean isFocused() {  
        return true;  
    }  

}
