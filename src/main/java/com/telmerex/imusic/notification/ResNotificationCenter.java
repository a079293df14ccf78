/*
 * Keeps a list of weak references to ResObserver objects and passes each changed ResBase to the
 * observers whose resId, parentId and trigger filters match, where 0 in a filter matches any
 * value. Observers join with addObserver and leave with removeObserver or when they are garbage
 * collected; notifyObservers removes cleared references during its pass. All access to the list
 * happens while holding a lock on the list itself. Delivery goes through each observer's
 * notifyDidHappened, which posts to a Handler, so callbacks run on that handler's thread, not the
 * notifying one.
 */
package com.telmerex.imusic.notification;

import android.util.Log;

import com.telmerex.net.imusic.element.ResBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源通知中心，资源改变时集中通知订阅的观察者，支持不同线程间的消息传递
 */
public class ResNotificationCenter {

    /**
     * Weak references mean being registered does not keep an observer alive. Entries whose
     * observer has been collected stay in the list until the next notifyObservers pass removes
     * them.
     */
    private final List<WeakReference<ResObserver>> observers = new ArrayList<WeakReference<ResObserver>>();

    private static ResNotificationCenter _instance;

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static ResNotificationCenter getInstance() {
        if(_instance == null){
            _instance = new ResNotificationCenter();
        }
        return _instance;
    }

    /**
     * 添加资源变化的观察者
     * @param observer
     */
    public void addObserver(ResObserver observer){
        // Null observers are rejected with a warning. There is no duplicate check, so adding the
        // same observer twice gives two entries and two callbacks for each matching change.
        if(observer == null) {
            Log.w("ModuleNotificationCenter", "add observer failed,the params is not usable");
            return;
        }
        WeakReference<ResObserver> observerRef = new WeakReference<ResObserver>(observer);
        synchronized (observers){
            observers.add(observerRef);
        }
    }

    /**
     * 移除资源变化的观察者
     * @param observer
     */
    public void removeObserver(ResObserver observer){
        WeakReference<ResObserver> oldRef = null;
        synchronized (observers){
            // Matches by identity and removes only the first matching entry. An observer added
            // twice stays registered once. Entries whose observer was collected are skipped here.
            for(WeakReference<ResObserver> observerRef:observers){
                if(observerRef.get() != null && observerRef.get() ==  observer){
                    oldRef = observerRef;
                    break;
                }
            }
            if(oldRef != null) {
                observers.remove(oldRef);
            }
        }
    }

    /**
     * 通知内存中变化后的资源
     * @param newRes
     */
    public void notifyObservers(ResBase newRes){
        // Passing 0 for parentId and trigger means observers that filter on a nonzero parentId or
        // trigger never match this call.
        notifyObservers(newRes,0,0);
    }
    /**
     *
     * @param newRes 新的资源
     * @param parentId 通知时的上级资源ID
     * @param didTrigger 本次通知出发点
     */
    public synchronized void notifyObservers(ResBase newRes, long parentId, int didTrigger) {
        if(newRes == null){
            Log.w("ResNotificationCenter","Can not notify observers,the new resource is null");
            return;
        }

        List<WeakReference<ResObserver>> needClearList = null;
        synchronized (observers){
            for(WeakReference<ResObserver> observerRef:observers){
                ResObserver observer = observerRef.get();
                if(observer != null){
                    // For example, an observer with resId 0, parentId 12 and trigger 1 receives
                    // (resId 5, parent 12, trigger 1) but not (resId 5, parent 12, trigger 2).
                    if((observer.resId == 0 || observer.resId == newRes.resId)
                            && (observer.parentId == 0 || observer.parentId == parentId)
                            && (observer.trigger == 0 || observer.trigger == didTrigger)){
                        // This call runs while the list lock is held. It only posts a task, so
                        // didHappened runs later, outside the lock.
                        observer.notifyDidHappened(newRes, parentId, didTrigger);
                    }
                }else {
                    // Cleared references are collected first and removed after the loop. Removing
                    // them inside the for-each loop would throw ConcurrentModificationException.
                    if(needClearList == null){
                        needClearList = new ArrayList<WeakReference<ResObserver>>();
                    }
                    needClearList.add(observerRef);
                }
            }
            if(needClearList != null){
                for(WeakReference<ResObserver> emptyRef:needClearList){
                    observers.remove(emptyRef);
                }
            }
        }
    }
}
