package com.telmerex.net.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络请求用到的文件操作
 */
public class FileUtils {

	/**
	 * 把整个文件读入内存
	 */
	public static byte[] readFileToBytes(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
