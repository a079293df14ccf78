package com.telmerex.net.imusic.element;

/**
 * 搜索关键字（get_search_keys_new）
 */
public class SearchKey extends ResBase {
}
