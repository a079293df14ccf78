package com.mellerex.network.util;

/**
 * Substrings matched case-insensitively against the lowercased APN user value.
 */
public class PhoneUtil$APNNET {
	public static String wapApn = "ctwap";
	public static String netApn = "ctnet";
}
