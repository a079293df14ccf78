/*
 * Runs a LogrecordCmd on its own thread. The constructor keeps the context, command JSON and
 * pop-box flag, and run() builds the command from them and executes it, printing a JSONException
 * rather than letting it escape.
 */
package com.telmerex.olcmd.util;

import android.content.Context;

import com.telmerex.olcmd.cmd.LogrecordCmd;

import org.json.JSONException;

public class LogrecordThread extends Thread {


    Context context = null;
    String cmdJsonStr = null;
    String isPopBox = null;

    public LogrecordThread(final Context context, String cmdJsonStr, String isPopBox) {

        this.context = context;
        this.cmdJsonStr = cmdJsonStr;
        this.isPopBox = isPopBox;
    }

    @Override
    public void run() {

        LogrecordCmd lcmd = new LogrecordCmd(cmdJsonStr, isPopBox);
        try {
            lcmd.execute(context, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
