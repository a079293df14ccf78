/*
 * Integer codes for the actions in a song's menu. The class is abstract and holds only static
 * final ints, so each code is a compile-time constant that can serve as a switch case label.
 */
package com.fenberen.musicplayer.common;

/** ---------------歌曲的菜单类型---------- **/
public abstract class MenuItemType {
    /**
     * The codes run from 1 upward with no gaps, and each is distinct.
     */
    public static final int LOVE = 1;
    public static final int COLORRING = 2;
    public static final int PHONERING = 3;
    public static final int DWONLOAD = 4;
    public static final int LATERPLAY = 5;
    public static final int NOWPLAY = 6;
    public static final int ADDTOGD = 7;
    public static final int SHARE = 8;
    public static final int SETRING = 9;
    public static final int SETALARMRING = 10;
    public static final int SETMSGRING = 11;
    public static final int SETCALLRING = 12;
    /** 分享-朋友圈 */
    public static final int SHARE_FRIENDS = 13;
    /** 分享-微信好友 */
    public static final int SHARE_WEIXIN = 14;
    /** 分享-易信 */
    public static final int SHARE_YIXIN = 15;
    /** 分享-新浪微博 */
    public static final int SHARE_WEIBO = 16;
    /** 分享-qq好友 */
    public static final int SHARE_QQ = 17;
    /** 分享-qq空间 */
    public static final int SHARE_QZONE = 18;
    /** 取消喜欢 */
    public static final int CANCEL_LOVE = 19;
    /** 设置默认铃声 */
    public static final int SET_RING_DEFAULT = 20;
    
    /**
     * Continues the sequence after SET_RING_DEFAULT (20) at 21.
     */
    public static final int DELETA_RING = 21;

}
