// Stand-in for Fresco's entry point (the served Fresco AARs cannot initialise under Robolectric: see the README).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

/**
 * Holds the one image pipeline and the builder supplier. Both stay null until initialize runs;
 * getImagePipeline and newDraweeControllerBuilder throw NullPointerException before that.
 */
public class Fresco {
    private static ImagePipelineFactory sImagePipelineFactory;
    private static PipelineDraweeControllerBuilderSupplier sDraweeControllerBuilderSupplier;

    public static void initialize(Context context, ImagePipelineConfig config) {
        sImagePipelineFactory = new ImagePipelineFactory(config);
        sDraweeControllerBuilderSupplier = new PipelineDraweeControllerBuilderSupplier(sImagePipelineFactory.getImagePipeline());
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return sImagePipelineFactory;
    }

    public static PipelineDraweeControllerBuilderSupplier getDraweeControllerBuilderSupplier() {
        return sDraweeControllerBuilderSupplier;
    }

    public static ImagePipeline getImagePipeline() {
        checkInitialized();
        return sImagePipelineFactory.getImagePipeline();
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        checkInitialized();
        return sDraweeControllerBuilderSupplier.get();
    }

    private static void checkInitialized() {
        if (sImagePipelineFactory == null) {
            throw new NullPointerException("Fresco was not initialized");
        }
    }
}
