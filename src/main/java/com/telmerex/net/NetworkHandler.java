/*
 * Base Handler that turns messages posted for a network command into callbacks on its Looper,
 * which is the main thread when built from a Context. The message code in what picks the callback:
 * networkBegin, networkEnd and networkError are abstract, and networkCache may be overridden. Once
 * isCloseByUser is true, results, errors and cache hits are dropped, while start messages still
 * run.
 */
package com.telmerex.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class NetworkHandler extends Handler {

    public static final String TAG = "NetworkHandler";
    public static final int MSG_START = 0;
    /**
     * 失败的消息
     */
    public static final int MSG_ERROR = 1;
    /**
     * 成功的消息
     */
    public static final int MSG_END = 2;
    public static final int MSG_NO_NET = 3;
    public static final int MSG_CACHE = 4;

    public Context context;
    /**
     * When true, error, end and cache messages produce no callback.
     */
    private boolean isCloseByUser;

    /**
     * 命令协议 Network Command Object
     */
    private  ICommand netCommand;

    public ICommand getNetCommand() {
        return netCommand;
    }

    public void setNetCommand(ICommand netCommand) {
        this.netCommand = netCommand;
    }

    public NetworkHandler(Looper looper) {
        super(looper);
    }

    public NetworkHandler(Context context) {
        // Binds to the main looper, so every callback runs on the UI thread.
        super(context.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        android.util.Log.d(TAG, "handle msg what:" + msg.what);
        // MSG_NO_NET has no case here, so such messages produce no callback.
        switch (msg.what) {
            case MSG_START:
                networkBegin();
                break;
            case MSG_ERROR:
                if (isCloseByUser) {
                    break;
                }
                // Error details travel in the message Bundle under resCode and resInfo; either may
                // be null if the sender left it out.
                Bundle errorBundle = msg.getData();
                String resCode = errorBundle.getString("resCode");
                String resInfo = errorBundle.getString("resInfo");
                errorBundle = null;
                networkError(msg.obj != null ? msg.obj : null, resCode, resInfo);
                break;
            case MSG_END:
                if (isCloseByUser) {
                    break;
                }
                networkEnd(msg.obj);
                break;
            case MSG_CACHE:
                if (isCloseByUser) {
                    break;
                }
                networkCache(msg.obj);
                break;
        }
    }

    /**
     * Calls networkBegin directly on the caller's thread instead of posting MSG_START, so it runs
     * at once rather than through the Looper.
     */
    public void notifyNetworkBegin() {
        networkBegin();
    }

    /**
     * 网络开始
     */
    protected abstract void networkBegin();

    /**
     * 网络结束
     *
     * @param object
     */
    protected abstract void networkEnd(Object object);

    /**
     * 网络缓存回调基础类
     *
     * @param object
     */
    protected void networkCache(Object object) {

    }

    /**
     * 网络出错
     *
     * @param object
     * @param resCode
     * @param resInfo
     */
    protected abstract void networkError(Object object, String resCode, String resInfo);

}
