/*
 * Turns Handler messages into three callbacks: MSG_START calls onStart, MSG_SUCCESSED calls
 * onSuccessed and MSG_FAILURED calls onError. The code, message and result passed on are unpacked
 * from a ServiceResultMessageParams in msg.obj.
 */
package com.telmerex.imusic.service.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ServiceResultHandler extends Handler {
    public static final int MSG_SUCCESSED = 0;
    public static final int MSG_FAILURED = 1;
    public static final int MSG_START = 2;

    public ServiceResultHandler(Looper loop) {
        super(loop);
    }

    public abstract void onStart();
    public abstract void onSuccessed(String resultCode, String resultMsg, Object resultObj);
    public abstract void onError(String resultCode, String resultMsg, Object resultObj);

    @Override
    public void handleMessage(Message msg) {
        String code=null,info=null;
        Object obj = null;
        // Any other obj leaves all three values null, and the callbacks still run with those
        // values.
        if(msg.obj !=null && msg.obj instanceof ServiceResultMessageParams) {
            ServiceResultMessageParams params = (ServiceResultMessageParams)msg.obj;
            code=params.resultCode;
            info=params.resultMsg;
            obj=params.resultObj;
        }
        // Other what values call no callback and only reach the base Handler.
        switch (msg.what) {
            case MSG_SUCCESSED:
                // A missing or empty code becomes "0" here and "-1" on failure, so a success
                // message with no params reaches onSuccessed as ("0", null, null).
                if(code==null || code.length()==0) {
                    code="0";
                }
                onSuccessed(code, info, obj);
                break;
            case MSG_FAILURED:
                if(code==null || code.length()==0) {
                    code="-1";
                }
                onError(code, info, obj);
                break;
            case MSG_START:
                onStart();
                break;
        }
        super.handleMessage(msg);
    }
}
