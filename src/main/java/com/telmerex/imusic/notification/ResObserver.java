/*
 * Base class for a resource-change listener that carries its own filter (resId, parentId, trigger,
 * where 0 means any) and receives matching changes in didHappened on a Handler's thread.
 * ResNotificationCenter reads the filter fields and calls notifyDidHappened, and subclasses
 * implement didHappened.
 */
package com.telmerex.imusic.notification;

import android.content.Context;
import android.os.Handler;

import com.telmerex.net.imusic.element.ResBase;

/**
 * 资源改变后的远程通知
 *
 */
public abstract class ResObserver {
    public long resId;
    public long parentId;
    public int trigger;
    /**
     * ResNotificationCenter treats 0 as "match any trigger", so TRIGGER_ALL accepts every trigger.
     */
    public static final int TRIGGER_ALL = 0;
    public static final int TRIGGER_ADD = 1;
    public static final int TRIGGER_EDIT = 2;
    public static final int TRIGGER_DELETE = 3;
    public static final int TRIGGER_UPDATE = 4;
    /**资源下面的子项修改了，但是资源本身没有改变**/
    public static final int TRIGGER_CHILDREN_CHANGED = 5;
    /**收藏状态改变**/
    public static final int TRIGGER_FAVOURITE = 10;

    private Handler uiHandler;
    private Context context;
    public ResObserver(Context context,long resId, long parentId, int trigger) {
        super();
        this.context = context;
        this.resId = resId;
        this.parentId = parentId;
        this.trigger = trigger;
    }

    public ResObserver(Handler uiHandler,long resId, long parentId, int trigger) {
        super();
        this.uiHandler = uiHandler;
        this.resId = resId;
        this.parentId = parentId;
        this.trigger = trigger;
    }

    public abstract void didHappened(ResBase newRes,long parentId, int trigger);
    private Runnable delayReadyRunnable = null;
    public void notifyDidHappened(final ResBase newRes,final long parentId, final int trigger) {
        // An observer built from a Context creates its main-looper Handler on the first
        // notification. If both the handler and the context are null, the change is dropped
        // without notice.
        if(uiHandler == null && context != null){
            uiHandler = new Handler(context.getMainLooper());
        }
        if(uiHandler != null){
            // Posting makes delivery asynchronous. The captured final arguments are used when the
            // task runs.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    didHappened(newRes,parentId,trigger);
                }
            });
        }
    }

}
