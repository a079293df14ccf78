package com.telmerex.imusic.skin;

import java.util.List;

/**
 * An animation of a skin's theme xml: its name, its type ("frame" for a frame animation) and its
 * frames, each a skin image shown for duration milliseconds.
 */
public class AnimInfo {
	public String name;
	public String type;
	public List<Frame> frames;

	public static class Frame {
		public int duration;
		public String source;
	}
}
