// Stand-in for Fresco's DraweeHolder: joins a hierarchy and a controller; while attached, its controller loads the image.
package com.facebook.drawee.view;

import android.content.Context;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class DraweeHolder<DH extends GenericDraweeHierarchy> {
    private DH mHierarchy;
    private DraweeController mController;
    private boolean mAttached;

    private DraweeHolder(DH hierarchy) {
        mHierarchy = hierarchy;
    }

    public static <DH extends GenericDraweeHierarchy> DraweeHolder<DH> create(DH hierarchy, Context context) {
        return new DraweeHolder<DH>(hierarchy);
    }

    public void onAttach() {
        mAttached = true;
        if (mController != null) {
            mController.onAttach();
        }
    }

    public void onDetach() {
        mAttached = false;
        if (mController != null) {
            mController.onDetach();
        }
    }

    public DraweeController getController() {
        return mController;
    }

    public void setController(DraweeController controller) {
        if (mController != null) {
            mController.onDetach();
        }
        mController = controller;
        mHierarchy.reset();
        if (controller != null) {
            controller.setHierarchy(mHierarchy);
            if (mAttached) {
                controller.onAttach();
            }
        }
    }

    DH getHierarchy() {
        return mHierarchy;
    }

    void setHierarchy(DH hierarchy) {
        mHierarchy = hierarchy;
        if (mController != null) {
            mController.setHierarchy(hierarchy);
        }
    }
}
