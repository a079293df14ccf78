/*
 * A fixed row view that only inflates the more_ll layout into itself, with no data binding or
 * listeners.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fenberen.musicplayer.R;

public class Ctrl_More extends RelativeLayout{
public Ctrl_More(Activity context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.more_ll, this, true);
	}

}
