/*
 * Shows a progress dialog when a service call starts and closes it on either outcome. onStart asks
 * DialogManager for a dialog and keeps the returned flag, and onSuccessed and onError use that
 * flag to close the same dialog.
 */
package com.telmerex.imusic.service.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.fenberen.musicplayer.util.DialogManager;

/**
 * 有进度框的Handler
 */
public class ProgressServiceHandler extends ServiceResultHandler {
    public Context context;
    public Dialog progressDialog;
    public boolean isCancelable =  false;
    public String dialogFlag = null;

    public ProgressServiceHandler(Context context) {
        // Binding to the context's main looper makes the dialog calls run on the UI thread
        // whichever thread sends the messages.
        super(context.getMainLooper());
        this.context = context;
        isCancelable =  false;
    }

    public ProgressServiceHandler(Context context, boolean isCancelable) {
        super(context.getMainLooper());
        this.context = context;
        this.isCancelable =  isCancelable;
    }

    @Override
    public void onStart() {
        if (context!=null) {
            if (context instanceof Activity) {
                // No dialog is shown for a finishing activity; dialogFlag then stays null and the
                // result callbacks skip closing.
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            dialogFlag = DialogManager.showProgressDialog(context, "请稍后", new DialogManager.LocalCallInterface() {
                @Override
                public void onFinished(String json) {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    @Override
    public void onSuccessed(String resultCode, String resultMsg, Object resultObj) {
        // Closes only when onStart got a non-empty flag; a subclass overriding these callbacks
        // must call super to dismiss the dialog.
        if(dialogFlag!=null && dialogFlag.length()>0) {
            DialogManager.closeDialog(dialogFlag);
        }
    }

    @Override
    public void onError(String resultCode, String resultMsg, Object resultObj) {
        if(dialogFlag!=null && dialogFlag.length()>0) {
            DialogManager.closeDialog(dialogFlag);
        }
    }
}
