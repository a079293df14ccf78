/*
 * Declares the contracts for a collection of images and for a single image, including thumbnail
 * checks, change listeners, and bitmap loads that can be cancelled. It also gives out one shared
 * ImageManager object. The object is created by instance() the first time it is asked for.
 */
package com.telmerex.imusic.controller.registerlogin.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.InputStream;
import java.util.HashMap;

public class ImageManager {
	/**
	 * Indexed, mutable list of IImage entries; changes are reported through OnChange and written
	 * back by commitChanges.
	 */
	public interface IImageList {
		/**
		 * Called repeatedly during checkThumbnails with a progress count out of total.
		 */
		public interface ThumbCheckCallback {
			/**
			 * Callback for status while we check thumbnails.
			 * 
			 * @return true if we should continue processing, false to stop.
			 */
			boolean checking(int progress, int total);
		}

		public interface OnChange {
			void onChange(IImageList collection);
		}

		void deactivate();

		int getCount();

		IImage getImageAt(int i);

		IImage getImageForUri(Uri uri);

		boolean removeImage(IImage image);

		boolean isEmpty();

		void removeImageAt(int i);

		void checkThumbnails(ThumbCheckCallback cb, int priority);

		void commitChanges();

		/**
		 * The handler argument lets the caller choose the thread on which onChange is delivered.
		 */
		void setOnChangeListener(OnChange listener, Handler handler);

		void removeOnChangeListener(OnChange listener);

		HashMap<String, String> getBucketIds();
	}

	public interface IImage {
		String getTitle();

		String getDescription();

		void setDescription(String description);

		long getDateTaken();

		double getLatitude();

		double getLongitude();

		boolean hasLatLong();

		String getPicasaId();

		void setPicasaId(String id);

		long imageId();

		String getDataPath();

		String getMimeType();

		/**
		 * Grouping function for image adapter.
		 * 
		 * @return integer representing the group id this element is assigned to
		 */
		int getRow();

		int getWidth();

		int getHeight();

		Uri fullSizeImageUri();

		InputStream fullSizeImageData();

		long fullSizeImageId();

		/**
		 * Version of fullSizeBitmap that is cancelable.
		 */
		IGetBitmap_cancelable fullSizeBitmap_cancelable(int minSideLength);

		Bitmap fullSizeBitmap(int minSideLength);

		Bitmap thumbBitmap();

		Bitmap miniThumbBitmap();

		Uri thumbUri();

		boolean isReadonly();

		void setName(String name);

		boolean rotateImageBy(int degree);

		void onRemove();

		IImageList getContainer();

		boolean isDrm();

		String getDisplayName();

		boolean getIsPrivate();

		void setIsPrivate(boolean isPrivate);

		void commitChanges();
	}

	public interface ICancelable {
		boolean cancel();
	}

	/**
	 * Returned by fullSizeBitmap_cancelable so a caller can call cancel() on a slow bitmap load or
	 * call get() for its result.
	 */
	public interface IGetBitmap_cancelable extends ICancelable {
		Bitmap get();
	}

	private static ImageManager sInstance = null;

	/**
	 * Lazily creates the single instance on first call and returns that same object on every later
	 * call.
	 */
	public static ImageManager instance() {
		if (sInstance == null) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

}
