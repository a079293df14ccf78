/*
 * A popup window that keeps the creating Activity and inflates the ring selector layout into
 * mMenuView when constructed.
 */
package com.fenberen.musicplayer.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenberen.musicplayer.R;

public class RingSelectorPopupWindow extends PopupWindow {
    private Activity mContext;
    private View mMenuView;
    
    public RingSelectorPopupWindow(Activity context){
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated with no parent, so the layout's root gets no layout params from a container.
         mMenuView = inflater.inflate(R.layout.ring_selector_popwindow, null);
    }
}
