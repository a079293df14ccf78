// Stand-in for Fresco's DataSource: the one result of a fetch, handed to its subscribers on the main thread.
package com.facebook.datasource;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DataSource<T> {
    private T mResult;
    private boolean mFinished;
    private boolean mClosed;
    private final List<Runnable> mSubscribers = new ArrayList<Runnable>();

    /** Null until the fetch has finished, and when it failed or the source was closed. */
    public synchronized T getResult() {
        return mResult;
    }

    public synchronized boolean close() {
        boolean wasClosed = mClosed;
        mClosed = true;
        mResult = null;
        mSubscribers.clear();
        return !wasClosed;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    /** Finishes the fetch with its result (null when it failed). */
    public void setResult(T result) {
        List<Runnable> subscribers;
        synchronized (this) {
            if (mClosed || mFinished) {
                return;
            }
            mResult = result;
            mFinished = true;
            subscribers = new ArrayList<Runnable>(mSubscribers);
            mSubscribers.clear();
        }
        for (Runnable subscriber : subscribers) {
            post(subscriber);
        }
    }

    /** Runs onFinished on the main thread once the fetch has finished. */
    public synchronized void subscribe(Runnable onFinished) {
        if (mFinished) {
            post(onFinished);
        } else if (!mClosed) {
            mSubscribers.add(onFinished);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
