package com.telmerex.net.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口请求内容的DES加解密（DES/ECB/PKCS5Padding，UTF-8，结果为Base64文本）。
 * 客户端用encrypt加密请求参数串，服务端用decrypt还原。
 */
public class DESUtils {

	private static final String KEY = "mUs1cK3y";

	private Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	public String encrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}
}
