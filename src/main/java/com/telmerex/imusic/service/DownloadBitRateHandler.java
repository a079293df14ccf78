/*
 * Receives the result of a bit-rate list request started by DownloadManager. Both callbacks act
 * only while the manager's progress dialog, named by progressFlag, is showing: they cancel and
 * clear the manager's shared timer and close that dialog. On a successful CmdGetBitRateList with a
 * result, networkEnd shows the result's dialog with a DownloadBitRateCallback carrying this
 * handler and the same info, getRing and handler. networkError shows a retry toast every time,
 * even when the dialog has already closed.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetBitRateList;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.musicplayer.util.DialogManager;

import java.util.ArrayList;
import java.util.List;

class DownloadBitRateHandler extends QuietHandler {

    /** 外部类  */
    final DownloadManager downloadManager;
    private final DownloadInfo info;
    private final CmdGetRing getRing;
    private final Handler handler;

    /**
     * The context goes to QuietHandler and becomes the context field that DownloadBitRateCallback
     * reads.
     */
    DownloadBitRateHandler(DownloadManager downloadManager, Context context, DownloadInfo info, CmdGetRing getRing, Handler handler) {
        super(context);
        this.downloadManager = downloadManager;
        this.info = info;
        this.getRing = getRing;
        this.handler = handler;
    }

    @Override
    protected void networkEnd(Object arg0) {
        // A response that arrives after the progress dialog has closed is dropped without showing
        // the choice dialog.
        if (DialogManager.isProgressShowing(downloadManager.progressFlag)) {
            if (downloadManager.timer != null) { // 清理timer
                downloadManager.timer.cancel();
                downloadManager.timer = null;
            }
            DialogManager.closeDialog(downloadManager.progressFlag);
            if (arg0 instanceof CmdGetBitRateList) {
                CmdGetBitRateList getList = (CmdGetBitRateList) arg0;
                // A missing response or result closes the progress dialog without showing anything
                // else.
                if (getList.response != null && getList.response.result != null) {
                    List<DialogElement.Button> list = getList.response.result.buttons;
                    List<String> rateList = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        String tmp = i + ";" + list.get(i).text;
                        rateList.add(tmp);
                    }
                    // Passing this lets the callback reach downloadManager and context once the
                    // user picks a bit rate.
                    DialogManager.showLocalDialog(context, getList.response.result, false, false, new DownloadBitRateCallback(this,info,getRing,handler));
                }
            }
        }
    }

    @Override
    protected void networkError(Object cmdObj, String resCode, String resInfo) {
        if (DialogManager.isProgressShowing(downloadManager.progressFlag)) {
            if (downloadManager.timer != null) { // 清理timer
                downloadManager.timer.cancel();
                downloadManager.timer = null;
            }
            DialogManager.closeDialog(downloadManager.progressFlag);
        }
        // This toast uses the manager's own context rather than the one given to this handler.
        AppUtils.showToast(downloadManager.mContext, "网络异常，请重试!");
    }
}
