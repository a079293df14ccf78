package com.telmerex.net.imusic.element;

/**
 * 歌曲的一种音质（get_ring的rings）
 */
public class RingInfo extends ResBase {
}
