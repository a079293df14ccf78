/*
 * Asks the server to set up a ringback tone for a resource and time range while a progress dialog
 * is shown, then shows a local dialog built from the server's result text. The user's choice in
 * that dialog comes back as JSON and is turned into a message on the caller's Handler. Both
 * response callbacks act only while the progress dialog is still showing, so nothing follows once
 * it has been dismissed.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerex.net.util.JSONUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyConfigLocal;
import com.fenberen.musicplayer.util.DialogManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CrdiyService {
    private static CrdiyService mInstance;

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static CrdiyService getInstance() {
        if (mInstance == null) {
            mInstance = new CrdiyService();
        }
        return mInstance;
    }

    /**
     * 彩铃设置购买
     * 
     * @param context
     * @param resId
     * @param startTime
     * @param endTime
     * @param hdlResult
     */
    public void setCrDiyAuto(final Context context, long resId, long startTime, long endTime,
            final Handler hdlResult) {
        // The dialog flags are held in AtomicReference objects so the anonymous callbacks can read
        // and set them.
        final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
        localProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...",
                null));
        final AtomicReference<String> localDialogFlag = new AtomicReference<String>();
        final CmdCrDiyConfigLocal cmdCrDiyConfig = new CmdCrDiyConfigLocal();
        cmdCrDiyConfig.request.resId = resId;
        cmdCrDiyConfig.request.startTime = startTime;
        cmdCrDiyConfig.request.endTime = endTime;
        NetworkManager.getInstance().connector(context, cmdCrDiyConfig, new QuietHandler(context) {

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // If building the dialog from the error response fails, a toast shows resInfo, or
                // fallback text when resInfo is empty. The progress dialog is closed in either
                // case.
                if (DialogManager.isProgressShowing(localProgressFlag.get())) {
                    try {
                        CmdCrDiyConfigLocal crPurchaseLocal = (CmdCrDiyConfigLocal) cmdObj;
                        localDialogFlag.set(DialogManager.showLocalDialog(context,
                                crPurchaseLocal.response.result, false, false, null));
                    } catch (Exception e) {
                        Toast.makeText(context, TextUtils.isEmpty(resInfo) ? "联网失败" : resInfo,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    DialogManager.closeDialog(localProgressFlag.get());
                }
            }

            @Override
            protected void networkEnd(Object cmdObj) {
                if (DialogManager.isProgressShowing(localProgressFlag.get())) {
                    CmdCrDiyConfigLocal crPurchaseLocal = (CmdCrDiyConfigLocal) cmdObj;
                    DialogManager.LocalCallInterface listener = new DialogManager.LocalCallInterface() {
                        @Override
                        public void onFinished(String params) {
                            try {
                                // Empty params or a null handler produce no message. JSON of type
                                // finish sends the "return" code as what (0 if absent), type
                                // cancel sends -1, and any other type sends nothing.
                                if (!TextUtils.isEmpty(params)
                                        && hdlResult != null) {
                                    JSONObject jsonObject = new JSONObject(params);
                                    String type = JSONUtil.getString(jsonObject, "type", null);
                                    if ("finish".equals(type)) {
                                        int rCode = JSONUtil.getInt(jsonObject, "return", 0);
                                        hdlResult.sendEmptyMessage(rCode);
                                    } else if ("cancel".equals(type)) {
                                        hdlResult.sendEmptyMessage(-1);
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON is reported to the caller as code 0.
                                if (hdlResult != null) {
                                    hdlResult.sendEmptyMessage(0);
                                }
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailed() {
                        }
                    };
                    localDialogFlag.set(DialogManager.showLocalDialog(context,
                            crPurchaseLocal.response.result, false, false, listener));
                    // The progress dialog is closed only after the result dialog has been shown.
                    DialogManager.closeDialog(localProgressFlag.get());
                }
            }
        });
    }

}
