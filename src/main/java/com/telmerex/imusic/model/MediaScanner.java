package com.telmerex.imusic.model;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a file to the system media scanner so that it shows in the media store.
 */
public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String filePath, String fileType) {
		MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] { fileType }, null);
	}
}
