/*
 * Holds a play list's id, picture, count text and title.
 */
package com.telmerex.net.imusic.element;

public class MusicPlayList {
    public int resid;
    public String pic_url;
    public String name;// 个数 XX首
    public String title;// 列表名称
}
