package com.telmerex.net.imusic.element;

/**
 * DIY彩铃背景音乐及其分类（cr_diy_background_music_list）
 */
public class BackgroundMusicAndType extends ResBase {
}
