// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds controllers that fetch one image request through the image pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private final ImagePipeline mImagePipeline;
    private ImageRequest mImageRequest;
    private BaseControllerListener<? super ImageInfo> mControllerListener;

    PipelineDraweeControllerBuilder(ImagePipeline imagePipeline) {
        mImagePipeline = imagePipeline;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
        return this;
    }

    /**
     * Each build makes a new controller; the holder that takes it detaches the old one, so the
     * old controller needs no reuse here.
     */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> controllerListener) {
        mControllerListener = controllerListener;
        return this;
    }

    /**
     * The holders given these controllers show no view that could be tapped. A load that failed
     * is instead fetched again the next time its holder attaches.
     */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
        return this;
    }

    public DraweeController build() {
        return new PipelineDraweeController(mImagePipeline, mImageRequest, mControllerListener);
    }

    /**
     * Fetches its request when attached and shows the decoded bitmap in its hierarchy; the
     * listener hears of it after. Detaching drops a fetch still running.
     */
    private static class PipelineDraweeController implements DraweeController {
        private final ImagePipeline mImagePipeline;
        private final ImageRequest mImageRequest;
        private final BaseControllerListener<? super ImageInfo> mControllerListener;
        private GenericDraweeHierarchy mHierarchy;
        private DataSource<CloseableReference<CloseableImage>> mDataSource;
        private boolean mImageSet;

        PipelineDraweeController(ImagePipeline imagePipeline, ImageRequest imageRequest,
                BaseControllerListener<? super ImageInfo> controllerListener) {
            mImagePipeline = imagePipeline;
            mImageRequest = imageRequest;
            mControllerListener = controllerListener;
        }

        @Override
        public void setHierarchy(GenericDraweeHierarchy hierarchy) {
            mHierarchy = hierarchy;
        }

        @Override
        public void onAttach() {
            if (mImageSet || mDataSource != null) {
                return;
            }
            final DataSource<CloseableReference<CloseableImage>> dataSource = mImagePipeline.fetchDecodedImage(mImageRequest, this);
            mDataSource = dataSource;
            dataSource.subscribe(new Runnable() {
                @Override
                public void run() {
                    if (dataSource != mDataSource) {
                        return;
                    }
                    mDataSource = null;
                    CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                    dataSource.close();
                    if (imageReference == null) {
                        return;
                    }
                    CloseableImage image = imageReference.get();
                    mImageSet = true;
                    if (mHierarchy != null) {
                        mHierarchy.setImage(((CloseableStaticBitmap) image).getUnderlyingBitmap());
                    }
                    if (mControllerListener != null) {
                        mControllerListener.onFinalImageSet(mImageRequest.getSourceUri().toString(), image, null);
                    }
                }
            });
        }

        @Override
        public void onDetach() {
            if (mDataSource != null) {
                mDataSource.close();
                mDataSource = null;
            }
        }
    }
}
