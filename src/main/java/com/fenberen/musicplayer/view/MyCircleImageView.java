package com.fenberen.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.telmerex.imusic.view.CircleImageView;

/**
 * The player's round album cover: a CircleImageView.
 */
public class MyCircleImageView extends CircleImageView {

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
