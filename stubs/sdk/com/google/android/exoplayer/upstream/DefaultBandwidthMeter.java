// Stand-in for the changed ExoPlayer r1 DefaultBandwidthMeter: passes HTTP errors of the media request on to its listener (MediaPlayer measures no bandwidth, so no sample is reported).
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public class DefaultBandwidthMeter implements BandwidthMeter {
    private final Handler mEventHandler;
    private final EventListener mEventListener;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    void notifyHttpRequestMedia(final int responseCode) {
        if (mEventListener == null) {
            return;
        }
        Runnable event = new Runnable() {
            @Override
            public void run() {
                mEventListener.onHttpRequestMedia(responseCode);
            }
        };
        if (mEventHandler != null) {
            mEventHandler.post(event);
        } else {
            event.run();
        }
    }
}
