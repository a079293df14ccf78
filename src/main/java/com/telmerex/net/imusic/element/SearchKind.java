package com.telmerex.net.imusic.element;

/**
 * 搜索分类（CmdGetRoot）
 */
public class SearchKind extends ResBase {
}
