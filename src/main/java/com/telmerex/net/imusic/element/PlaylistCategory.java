package com.telmerex.net.imusic.element;

/**
 * 歌单分类标签（get_share_tags）
 */
public class PlaylistCategory extends ResBase {
}
