/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss from one hour on; for example, 3,725,000
 * ms gives "01:02:05" and 65,000 ms gives "01:05".
 */
package com.fenberen.musicplayer.mv.utils;

public class Util {

	public static String getTimeStr(int milliSeconds) {
		String timeStr = "";
		int seconds = milliSeconds / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		if (hours > 0) {
			timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			timeStr = String.format("%02d:%02d", minutes, seconds);
		}
		return timeStr;
	}
}
