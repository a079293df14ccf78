package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package at url into the app's file fileName (getFileStreamPath), readable
 * by the package installer that its file URI is handed to, on its own thread, telling the handler:
 * 1 with the percent done in arg1 as it goes, 2 with fileName in obj when done, 3 when the
 * download fails.
 */
public class AppFileDownUtils extends Thread {
	private final Context context;
	private final Handler handler;
	private final String url;
	private final String fileName;

	public AppFileDownUtils(Context context, Handler handler, String url, String fileName) {
		this.context = context;
		this.handler = handler;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.obtainMessage(1, percent, 0).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			handler.obtainMessage(2, fileName).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}
}
