/*
 * Static entry points for sharing: showShareDialog opens APPShareActivity either with track
 * details or in a generic mode, and sendMessage reports a finished share to whatever Handler is
 * stored in feedBackHandler.
 */
package com.fenberen.musicplayer.share.weibo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ShareManager {
    public static Handler feedBackHandler;

    /**
     * Does nothing while feedBackHandler is null; otherwise it posts what 1 with the source name
     * under the "source" key.
     */
    public static void sendMessage(String source) {
        if (feedBackHandler != null) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("source", source);
            msg.setData(data);
            msg.what = 1;
            feedBackHandler.sendMessage(msg);
        }
    }

    public static void showShareDialog(Context context, long musicId, int position, String title, String singerName) {
        if (musicId > 0) {
            APPShareActivity.show(context, 1, musicId, position, title, singerName);
        } else {
            APPShareActivity.show(context, 0, -1L, 0, "", "");
        }
    }

}
