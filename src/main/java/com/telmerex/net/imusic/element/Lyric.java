package com.telmerex.net.imusic.element;

/**
 * 歌词搜索结果（lyric_search）
 */
public class Lyric extends ResBase {
}
