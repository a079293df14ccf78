/*
 * Public fields for one link entry: size, numeric type, URL and type description.
 */
package com.fenberen.musicplayer.model;

/**
 * 腾讯歌曲播放链接地址列表
 */
public class QQlist {
    public String size;
    public int type;
    public String url;
    public String type_des;

}
