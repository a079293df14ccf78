/*
 * Encodes a string's UTF-8 bytes as standard Base64 and wraps the result into 76-character lines
 * separated by CRLF. encode zero-pads the bytes to a multiple of three with zeroPad. It maps each
 * 24-bit group to four alphabet characters and swaps the characters that came from padding for
 * '='. splitLines then does the wrapping, and a final trim drops the trailing line break.
 */
package com.mellerex.network.net;

public class Base64 {

	public static String encode(String str) {

		String theString = "";

		String valSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		String padChar = "==";

		byte[] theBytes;
		try {
			theBytes = str.getBytes("UTF-8");
		} catch (Exception e) {
			theBytes = str.getBytes();
		}
		// Adds 0 to 2 bytes. For example, 5 bytes give (3 - 2) % 3 = 1, while 6 bytes give 0
		// rather than 3 because of the outer % 3.
		int bytesToPad = (3 - theBytes.length % 3) % 3;

		byte[] theOnumnBytes = zeroPad(theBytes.length + bytesToPad, theBytes);

		for (int i = 0; i < theOnumnBytes.length; i += 3) {
			int val = ((theOnumnBytes[i] & 0xff) << 16) + ((theOnumnBytes[i + 1] & 0xff) << 8)
					+ (theOnumnBytes[i + 2] & 0xff);

			// Each group yields four 6-bit indices, taken from the high bits down.
			theString += valSet.charAt(val >> 18 & 0x3f);
			theString += valSet.charAt(val >> 12 & 0x3f);
			theString += valSet.charAt(val >> 6 & 0x3f);
			theString += valSet.charAt(val & 0x3f);
		}

		// Padding bytes encode as trailing 'A' characters. For the single byte 'A', the groups
		// give "QQAA"; bytesToPad is 2, so cutting two characters and adding "==" yields "QQ==".
		int offset = theString.length() - bytesToPad;

		// trim removes only the CRLF after the last line. Inputs longer than 57 bytes (76 output
		// characters) keep CRLFs inside the result.
		return splitLines(theString.substring(0, offset)
				+ padChar.substring(0, bytesToPad)).trim();

	}

	public static byte[] zeroPad(int length, byte[] bytes) {
		// length must be at least bytes.length, or arraycopy throws.
		byte[] padded = new byte[length]; // initialized to zero by JVM
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		return padded;

	}

	public static String splitLines(String theString) {
		String lineSeparator = "\r\n";
		int lineMax = 76;
		int lineLen = lineMax;
		String newString = "";

		// A 100-character string yields chunks of 76 and 24 characters, each followed by "\r\n".
		// An empty string returns "".
		for (int i = 0; i < theString.length(); i += lineLen) {
			int len = Math.min(theString.length(), i + lineLen)
					- i;
			newString += theString.substring(i, i + len) + lineSeparator;
		}

		return newString;
	}
}
