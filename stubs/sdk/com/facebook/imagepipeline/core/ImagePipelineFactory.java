// Stand-in for Fresco's ImagePipelineFactory: makes the one image pipeline from its config.
package com.facebook.imagepipeline.core;

public class ImagePipelineFactory {
    private final ImagePipeline mImagePipeline;

    public ImagePipelineFactory(ImagePipelineConfig config) {
        mImagePipeline = new ImagePipeline(config.getContext());
    }

    public ImagePipeline getImagePipeline() {
        return mImagePipeline;
    }
}
