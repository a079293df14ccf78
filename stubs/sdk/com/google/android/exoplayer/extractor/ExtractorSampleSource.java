// Stand-in for the changed ExoPlayer r1 ExtractorSampleSource (6-argument constructor, static network flags): the URI a renderer plays and where it is read from.
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * MediaPlayer buffers the stream itself, so the cache folder, the allocator and the buffer size
 * are taken but not used.
 */
public class ExtractorSampleSource {
    /** Set by the player's user once repeated HTTP errors stopped playback. */
    public static boolean isHttpResourceError = false;
    /** Kept by the player's user from the network connectivity. */
    public static boolean isNetStateOK = true;

    private final Context mContext;
    private final Uri mUri;
    private final DefaultUriDataSource mDataSource;

    public ExtractorSampleSource(Context context, String cachePath, Uri uri, DefaultUriDataSource dataSource,
            Allocator allocator, int requestedBufferSize) {
        mContext = context;
        mUri = uri;
        mDataSource = dataSource;
    }

    public Context getContext() {
        return mContext;
    }

    public Uri getUri() {
        return mUri;
    }

    public DefaultUriDataSource getDataSource() {
        return mDataSource;
    }
}
