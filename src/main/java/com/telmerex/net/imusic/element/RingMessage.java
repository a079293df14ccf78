package com.telmerex.net.imusic.element;

/**
 * 歌曲的提示信息（get_ring的messages）
 */
public class RingMessage extends ResBase {
}
