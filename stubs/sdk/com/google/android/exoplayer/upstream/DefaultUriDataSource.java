// Stand-in for ExoPlayer r1's DefaultUriDataSource: the request headers MediaPlayer reads the URI with, and the HTTP status check made when playback fails.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultUriDataSource {
    private static final String TAG = "DefaultUriDataSource";
    private static final int TIMEOUT_MS = 8000;
    private final DefaultBandwidthMeter mBandwidthMeter;
    private final String mUserAgent;

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        mBandwidthMeter = bandwidthMeter;
        mUserAgent = userAgent;
    }

    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", mUserAgent);
        return headers;
    }

    /**
     * After MediaPlayer failed on an http(s) URI, asks the server for it once more on a worker
     * thread; an error status (400 and up) goes to the bandwidth meter's listener.
     */
    public void checkHttpStatus(final Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return;
        }
        Thread check = new Thread("DefaultUriDataSource") {
            @Override
            public void run() {
                int responseCode;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", mUserAgent);
                    connection.setRequestProperty("Range", "bytes=0-0");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    try {
                        responseCode = connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "no answer for " + uri + ": " + e);
                    return;
                }
                if (responseCode >= 400 && mBandwidthMeter != null) {
                    mBandwidthMeter.notifyHttpRequestMedia(responseCode);
                }
            }
        };
        check.setDaemon(true);
        check.start();
    }
}
