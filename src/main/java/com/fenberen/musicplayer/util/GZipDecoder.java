/*
 * Turns a response body that may or may not be gzip-compressed into a String or a byte array,
 * deciding by its first two bytes.
 */
package com.fenberen.musicplayer.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class GZipDecoder {
	/**
	 * Reads two bytes as a big-endian value: 0x1f and 0x8b give 0x1f00 | 0x8b = 0x1f8b, the gzip
	 * magic number.
	 */
	private static int getShort(byte[] data) {
		return (data[0] << 8) | (data[1] & 0xff);
	}

	public static String getRealString(byte[] data) {
		byte data0[] = new byte[2];
		// The header is copied before the try, so input shorter than two bytes throws instead of
		// being caught.
		data0[0] = data[0];
		data0[1] = data[1];
		boolean isGzip = false;

		if (getShort(data0) == 0x1f8b)
			isGzip = true;

		StringBuilder sb = new StringBuilder();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			InputStream outs = null;
			if (isGzip) {
				outs = new GZIPInputStream(bis);
			} else {
				outs = bis;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					outs), 1000);
			// Lines are joined without their separators, so "a\nb" yields "ab"; after an error the
			// text read so far is returned.
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			outs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static byte[] getRealByte(byte[] data) {

		byte data0[] = new byte[2];
		data0[0] = data[0];
		data0[1] = data[1];
		boolean isGzip = false;

		if (getShort(data0) == 0x1f8b)
			isGzip = true;
		byte[] realinfo = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			InputStream outs = null;
			if (isGzip) {
				outs = new GZIPInputStream(bis);
			} else {
				outs = bis;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int length;
			while ((length = outs.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, length);
			}
			realinfo = bos.toByteArray();
			bos.flush();
			bos.close();
			outs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when reading fails, since realinfo is set only after the whole stream has been
		// read.
		return realinfo;
	}
}
