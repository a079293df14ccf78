// Stand-in for the changed ExoPlayer r1 BandwidthMeter, whose listener also hears of failed HTTP requests for the media (onHttpRequestMedia).
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onHttpRequestMedia(int responseCode);
    }
}
