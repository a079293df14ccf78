package com.telmerex.net.imusic.element;

/**
 * 全文搜索中歌手的匹配结果（search_new）
 */
public class SearchSinger extends ResBase {
}
