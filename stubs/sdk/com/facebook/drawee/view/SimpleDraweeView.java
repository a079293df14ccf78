// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the image at the URI it is given, loaded through the image pipeline while the view is attached.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SimpleDraweeView extends ImageView {
    private final DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
        mDraweeHolder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(getResources()).build(), context);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        boolean shown = getDrawable() == mDraweeHolder.getHierarchy().getTopLevelDrawable();
        mDraweeHolder.setHierarchy(hierarchy);
        if (shown) {
            super.setImageDrawable(hierarchy.getTopLevelDrawable());
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageDrawable(mDraweeHolder.getHierarchy().getTopLevelDrawable());
        mDraweeHolder.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
                .build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDraweeHolder.onDetach();
    }
}
