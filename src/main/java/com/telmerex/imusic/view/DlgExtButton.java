package com.telmerex.imusic.view;

import android.content.Context;
import android.text.Html;
import android.widget.Button;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * One of the extra buttons a server dialog lists under its message, showing the button's text.
 */
public class DlgExtButton extends Button {

	public DlgExtButton(Context context, DialogElement.Button button) {
		super(context);
		setText(Html.fromHtml(button.text));
	}
}
