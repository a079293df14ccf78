// Stand-in for Fresco's ImagePipelineConfig: the settings the image pipeline is made with (here only its context).
package com.facebook.imagepipeline.core;

import android.content.Context;

public class ImagePipelineConfig {
    private final Context mContext;

    private ImagePipelineConfig(Builder builder) {
        mContext = builder.mContext;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    Context getContext() {
        return mContext;
    }

    public static class Builder {
        private final Context mContext;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
