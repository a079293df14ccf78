/*
 * Helpers for the secure-element code: getStatusWord reads the last two response bytes as a
 * big-endian status word (0 if fewer than two), toHexString formats every byte but those two as
 * hex, and getT1 gives a 30-second time counter as a zero-padded 16-digit uppercase hex string.
 */
package com.midadex.MYIDApp;

public class CommonApi {
  static int getStatusWord (byte[] response) {
    int sw = 0x0000;

    if (response.length >= 2) {
      sw = ((response[response.length - 2] << 8) & 0xFF00);
      sw |= (response[response.length - 1] & 0x00FF);
    }

    return sw;
  }

  static String toHexString(byte[] buffer) {
    StringBuffer hexString = new StringBuffer();

    for (int i = 0; i < buffer.length - 2; i++)
      hexString.insert(i << 1, String.format("%02x ", buffer[i] & 0xFF));

    return hexString.toString();
  }

  public static String changeTime (long time) {
    String hex = Long.toHexString(time).toUpperCase();
    while (hex.length() < 16) hex = "0" + hex;

    return hex;
  }

  public static long getCurrentUTC () {
    // Seconds since the epoch divided by 30, e.g. 1,000,000,020 ms gives 1,000,000 s and counter
    // 33,333.
    return System.currentTimeMillis() / 1000 / 30;
  }

  public static String getT1 () {
    return changeTime(getCurrentUTC());
  }

  public static void memcopy (byte[] src, short src_off,
                              byte[] dst, short dst_off, short len) {
    for (short i = 0; i < len; i++)
      dst[i + dst_off] = src[i + src_off];
  }
}
