package com.telmerex.net.imusic.element;

/**
 * 歌曲的QQ音乐信息
 */
public class QQ_Info extends ResBase {
}
