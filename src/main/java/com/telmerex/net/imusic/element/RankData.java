/*
 * Data holder for one ranking list: title, descriptions, picture addresses and its songs.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class RankData {
    public String title;
    public String desc;
    public String update_desc;
    public int resid;
    public String pic_url;
    public String big_pic_url;
    public List<Song> songlist;
}
