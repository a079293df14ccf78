/*
 * Shared settings: service and product ids, bitrate choices, screen flags, paging size and one
 * shared song list. Every field is public static and not final, so any code can reassign it at run
 * time and all readers then see the new value. BaseRequest, for example, copies PORTAL into each
 * new request. Ids are held as strings even where they look numeric; bitrates, RECOMMAND_RADIO_ID,
 * pageSize and payPage are ints.
 */
package com.fenberen.musicplayer.common;

import com.fenberen.musicplayer.model.MySong;

import java.util.ArrayList;

/**
 * Has only static members, so no instance is needed to read them.
 */
public class Constants {

	/**
	 * Starts as "1"; because it is not final, it can be reassigned.
	 */
	public static String currentUserPhoneNum = "1";
	/** 频道id<br/> */
	public static String CHANNELID = "5396";
	/**
	 * 客户端参数 Android客户端：client=1<br/>
	 */
	public static String CLIENT = "1";
	/** 门户<br/> */
	public static String PORTAL = "21";
	/** M值业务组件 */
	public static String MVCOMPONET = "694";
	public static String STORE_NAME = "Settings";

	/** 排行榜ID */
	public static String RINGKING_BILLBORD_ID = "1086";
	/** 歌单排行ID */
	public static String SONGLIST_BILLBORD_ID = "1081";
	/** 老的每日推荐ID */
	public static String RECOMMAND_BILLBORD_ID = "685";
	/** 每日推荐电台ID */
	public static int RECOMMAND_RADIO_ID = 2201;
	/** 推广渠道号 */
	public static String CHANNEL = "5396";
	/** 付费专区类型ID */
	public static String column = "zx";

	/** 音乐馆-热门推荐分类ID */
	public static String MUSICLIB_RECOMMAND_CATEGORY = "482";
	/** 音乐馆-热门推荐分类size */
	public static String MUSICLIB_RECOMMAND_GDID = "1085";
	/** 音乐馆-热门推荐专辑广告-->查通知和公告最新一条 */
	public static String MUSICLIB_RECOMMAND_AD = "1141";
	/** 产品PID */
	public static String PRODUCTID = "135000000000000221277";
	/** 添加到默认歌单没有歌单，创建默认歌单 */
	public static String MUSICLIB_RECOMMAND_GD = "1083";
	/** 音乐馆-热门推荐分类缓存key */
	public static String MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY = "1085";
	/** 个性彩铃size */
	public static String RECOMMAND_COLORING = "1083";
	/** 个性彩铃size */
	public static String RECOMMAND_BUZZRING = "1083";

	/** 本地缓存找歌模块歌曲面板的的 ArrayList 容器 <br /> */
	public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();

	/** 产品id */
	public static String PRODUCTID_lx = "lx_135000000000000221277";

	/** vip音乐包 */
	public static String VIP_ITING = "135000000000000233077";

	/** vip音乐包：一月、半月、一季度、半年、一年 */
	public static String[] VIP_ITING_ARRAY = { "135000000000000233077", "halfmonth_135000000000000233077",
			"onequarter_135000000000000233077", "halfyear_135000000000000233077", "oneyear_135000000000000233077",
			"oneyear_135000000000000233077" };

	/**
	 * 免费包月产品<br/>
	 */
	public static String M4G_PRODUCT = "7240110000400002,7240110000400002001";

	/** 比特率 48kbps 省流量 */
	public static int RATE_LC = 48;
	/** 比特率 128kbps 普通 */
	public static int RATE_STANDARD = 128;
	/** 比特率 192kbps 高级 */
	public static int RATE_HIGH = 192;
	/** 比特率 320kbps 高品质 */
	public static int RATE_HQ = 320;

	/*********************** 音乐推荐界面使用常量 *******************************/
	public static String LIB_RECOMMAND_FLAG = "LIB_RECOMMAND_FLAG";
	/**
	 * Each flag string equals its own field name, which keeps the flags distinct from one another.
	 */
	public static String LIB_RANKING_FLAG = "LIB_RANKING_FLAG";
	public static String LIB_SONGLIST_FLAG = "LIB_SONGLIST_FLAG";
	/** ---- 找MV模块 ----- */
	public static String LIB_MV_FLAG = "LIB_MV_FLAG";

	/** 自定义UM栏目（现在固定为“推荐”） **/
	public static String um_column_name = "推荐";

	/** 一般歌曲列表默认每页数量 */
	public static int pageSize = 10;
	/** 开通产品来源标记,比如歌词开通传lyric */
	public static String commefrom = "";
	/** 订购页面来源标记 */
	public static int payPage = 1;


}
