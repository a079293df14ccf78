package com.telmerex.net.imusic.element;

/**
 * 全文搜索中歌曲或歌词的匹配结果（search_new）
 */
public class SearchResult extends ResBase {
}
