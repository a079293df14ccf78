/*
 * Data holder for one song, as used in RankData.songlist: its name, ids, singer, counts, tags and
 * a QQ_Info.
 */
package com.telmerex.net.imusic.element;

public class Song {
    public String song_name;
    public Integer song_id;
    public Integer singer_id;
    public String singer_name;
    public Integer favorite_count;
    public Integer order_count;
    public String crbt_id;
    public int hq_tag;
    public int mv_tag;
    public QQ_Info qqInfo;
}
