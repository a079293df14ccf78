package com.telmerex.net.util;

import android.util.Base64;

/**
 * 把二进制数据编码成Base64文本（不换行）
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
