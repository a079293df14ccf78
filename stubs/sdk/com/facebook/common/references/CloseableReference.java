// Stand-in for Fresco's CloseableReference: a reference to a decoded image that its holder closes when done with it.
package com.facebook.common.references;

/**
 * Closing drops the reference only: the bitmap stays, since the pipeline's memory cache and the
 * drawees showing it share it.
 */
public final class CloseableReference<T> {
    private T mValue;

    private CloseableReference(T value) {
        mValue = value;
    }

    public static <T> CloseableReference<T> of(T value) {
        return new CloseableReference<T>(value);
    }

    public synchronized T get() {
        return mValue;
    }

    public synchronized CloseableReference<T> clone() {
        return new CloseableReference<T>(mValue);
    }

    public synchronized void close() {
        mValue = null;
    }

    public static void closeSafely(CloseableReference<?> reference) {
        if (reference != null) {
            reference.close();
        }
    }
}
