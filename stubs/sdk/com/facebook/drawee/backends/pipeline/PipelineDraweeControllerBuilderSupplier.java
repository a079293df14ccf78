// Stand-in for Fresco's PipelineDraweeControllerBuilderSupplier: hands out controller builders over the one image pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public class PipelineDraweeControllerBuilderSupplier {
    private final ImagePipeline mImagePipeline;

    PipelineDraweeControllerBuilderSupplier(ImagePipeline imagePipeline) {
        mImagePipeline = imagePipeline;
    }

    public PipelineDraweeControllerBuilder get() {
        return new PipelineDraweeControllerBuilder(mImagePipeline);
    }
}
