// Stand-in for Fresco's CloseableImage: a decoded image handed out by the image pipeline.
package com.facebook.imagepipeline.image;

public abstract class CloseableImage implements ImageInfo {
}
