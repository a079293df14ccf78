package com.telmerex.net.imusic.element;

/**
 * 微博搜索结果（weibo_search）
 */
public class Weibo extends ResBase {
}
