/*
 * Click handler for dialog buttons: it asks an optional listener whether to close, and closes the
 * dialog through DialogManager by its flag when the listener returns true or there is no listener.
 */
package com.fenberen.musicplayer.util;

import android.view.View;

class DialogButtonClickListener implements android.view.View.OnClickListener {
	
	final DialogManager.MyDialog myDialog;
	private final DialogManager.IClickListener onClickListener;
	
	DialogButtonClickListener(DialogManager.MyDialog myDialog,DialogManager.IClickListener listener) {
    this.myDialog = myDialog;
    this.onClickListener = listener;
  }
	
   @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            // A false return leaves the dialog open, so the listener decides whether this click
            // ends the dialog.
            if (onClickListener.click(myDialog.dialog, v)) {
                DialogManager.closeDialog(myDialog.dialog_flag);
            }
        } else {
            DialogManager.closeDialog(myDialog.dialog_flag);
        }
    }
}
