/*
 * Converts between ints and byte arrays and draws random ints; toByteArray writes the low byte
 * first, while toInt reads the first byte as the most significant.
 */
package com.telmerex.globalLibrary.util;

/**
 * 数字操作工具类
 */
public final class NumberUtil {

    /**
     * int 转 byte[]，低位在前，最多写入4个字节
     * @param iSource
     * @param iArrayLen 数组长度
     * @return
     */
    public static byte[] toByteArray(final int iSource, final int iArrayLen) {
        int i = 0;
        final byte[] bLocalArr = new byte[iArrayLen];
        for (i = 0; (i < 4) && (i < iArrayLen); i++) {
            // Byte i takes bits 8i to 8i+7, so 0x01020304 with length 4 gives {0x04, 0x03, 0x02,
            // 0x01}; positions past four stay zero, and a shorter length drops the high bytes.
            bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
        }
        return bLocalArr;
    }

    /**
     * 返回 [minNum, maxNum) 范围内的随机整数
     * @param minNum 最小值
     * @param maxNum 最大值
     */
    public static int randomInt(final int minNum, final int maxNum) {
        // Math.random stays below 1, so for example (0, 10) yields 0 to 9; equal bounds give
        // minNum.
        return (int) Math.floor(minNum + (maxNum - minNum) * Math.random());
    }

    public static int toInt(final byte[] bytes) {
        // A null array reads as 0.
        return toInt(bytes, 0, bytes == null ? 0 : bytes.length);
    }

    public static int toInt(final byte[] bytes, final int from, final int to) {
        int iOutcome = 0;
        byte bLoop;
        if (bytes != null) {
            // 取数组长度与指定长度中较小者
            final int size = bytes.length < to ? bytes.length : to;
            for (int i = from; i < size; i++) {
                bLoop = bytes[i];
                // Each byte is shifted by its distance from the end of the range, so {0x01, 0x02}
                // gives 0x0102 = 258; beyond four bytes the earliest ones are shifted out of the
                // int.
                iOutcome += (bLoop & 0xFF) << (size - i - 1) * 8;
            }
        }
        return iOutcome;
    }

    /** 工具类，不可实例化 */
    private NumberUtil() {
    }

}
