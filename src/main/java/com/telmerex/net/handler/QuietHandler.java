/*
 * Implements the begin and error hooks of NetworkHandler by only writing debug log lines, so
 * subclasses need not handle these events themselves.
 */
package com.telmerex.net.handler;

import android.content.Context;
import android.util.Log;

import com.telmerex.net.NetworkHandler;

public abstract class QuietHandler extends NetworkHandler {
    public QuietHandler(Context context) {
        super(context);
    }

    @Override
    protected void networkBegin() {
        Log.d("NetworkHandler","netword begin>>>>>>>");
    }

    @Override
    protected void networkError(Object cmdObj, String resCode, String resInfo) {
        Log.d("NetworkHandler","network error:"+resCode+" resInfo:"+resInfo);
    }
}
