/*
 * Declares the integer command codes that identify each server request. HttpProtocol implements
 * this interface so it can use the codes without qualification as keys of its command-to-URL
 * table. The values are hexadecimal and grouped into ranges, and each must stay distinct, because
 * a repeated value would make two commands share one table entry. Several codes have no entry in
 * that table, and some distinct codes map to the same endpoint.
 */
package com.fenberen.musicplayer.communication;

/**
 * Interface fields are implicitly public static final, so each code is a compile-time constant and
 * can be used in switch case labels.
 */
public interface ProtocolCMD {
	
	/**
	 * 查询客户端主界面响应动作命令字(9首页)
	 */
	public static final int CMD_QUERY_HOME = 0x0101;
	
	/**
	 * 查询串谱数据
	 */
	public static final int CMD_QUERY_LRC_SOURCE = 0x0121;
	
	/**
	 * 查询所有排行榜
	 */
	public static final int CMD_QUERY_ALL_TOPIC = 0x0104;
	
	/**
	 * 查询排行榜
	 */
	public static final int CMD_QUERY_BILLBORD_BYID = 0x0105;
	
	/**
	 * 查询歌手歌曲列表
	 */
	public static final int CMD_QUERY_SINGER_SONG = 0x0106;
	
	/**
	 * 软件更新
	 */
	public static final int CMD_UPDATE_VERSION = 0x0107;
	
	/**
	 * 按分类ID查询排行榜
	 */
	public static final int CMD_QUERY_BILLBOARD_BY_ID = 0x0120;
	
	/**
	 * 移动彩铃查询
	 */
	public static final int CMD_QUERY_CRBT = 0x0300;
	
	/**
	 * 联通彩铃下单(验证码方式)
	 */
	public static final int CMD_ORDER_CRBT_BY_CODE_LT = 0x0301;
	
	/**
	 * 购买联通彩铃验证码发送
	 */
	public static final int CMD_SEND_CODE_LT = 0x0302;
	
	/**
	 * 移动彩铃下单(验证码方式)
	 */
	public static final int CMD_ORDER_CRBT_BY_CODE_YD = 0x0303;
	
	/**
	 * 购买移动彩铃验证码发送
	 */
	public static final int CMD_SEND_CODE_YD = 0x0304;
	
	/**
	 * 根据歌名查询联通音乐信息
	 */
	public static final int CMD_QEURY_CRBT_LT = 0x0306;
	
	/**
	 * 移动彩铃歌曲查询
	 */
	public static final int CMD_QUERY_CRBT_SONG = 0x0305;
	
	/**
	 * 查询移动曲库资源，获取试听地址
	 */
	public static final int CMD_GET_RESROURCE_YD = 0x0307;
	
	/**
	 * 获得专属铃声登陆背景图
	 */
	public static final int CMD_QUERY_LAUNCH_IMG = 0x0124;
	
	/**
	 * 获取当前包月未开启、已开启的可切换包月
	 */
	public static final int CMD_FIND_PACKAGE = 0x0140;
	
	/**
	 * 向服务器所有排行榜
	 */
	public static final int CMD_QUERY_BILLBORD = 0x0125;
	
	/**
	 * 按ID查询排行榜信息
	 */
	public static final int CMD_QUERY_BILLBORDINFO = 0x0126;
	
	/**
	 * 向服务器发送消息
	 */
	public static final int CMD_SEND_MESSAGE = 0x0214;
	
	/**
	 * 查询热词列表
	 */
	public static final int CMD_QUERY_HOTWORD = 0x0127;
	
	/**
	 * 歌手搜索
	 */
	public static final int CMD_QUERY_SINGER = 0x0212;
	
	/**
	 * 歌曲搜索
	 */
	public static final int CMD_SEARCH = 0x0213;
	
	/**
	 * 查询音乐来源
	 */
	public static final int CMD_QUERY_SONG_SOURCE = 0x0128;
	
	/**
	 * 查询热词列表
	 * 
	 */
	public static final int CMD_QUERY_HOTWORDS = 0x0211;
	
	/**
	 * 获取手机号
	 */
	public static final int CMD_IMISI_GET_PHONE = 0x0132;
	
	/**
	 * 是否是专属铃用户
	 */
	public static final int CMD_IS_SCRTUSER = 0x0131;
	
	/**
	 * 鉴权接口 (查询产品)
	 */
	public static final int CMD_QUERY_ALL_PRODUCT = 0x0130;
	
	/**
	 * 彩铃下市下单
	 */
	public static final int CMD_ORDER_RING_XC =0x0129;
	/**
	 * 个人信息注册
	 */
	public static final int CMD_USER_REGISTER = 0x0215;
	
	/**
	 * 酷音乐下单
	 */
	public static final int CMD_RINGTONG_DOWN = 0x0133;
	
	/**
	 * 获取新版本信息
	 */
	public static final int CMD_GET_VERSION = 0x0217;
	
	/**
	 * 我的歌单--查询歌单列表
	 */
	public static final int CMD_QUERY_PLSYLIST = 0x0218;
	/**
	 * 我的歌单--删除歌单
	 */
	public static final int CMD_DELETE_PLAYLIST = 0x0219;
	/**
	 * 我的歌单--创建歌单
	 */
	public static final int CMD_CREATE_PLAYLIST = 0x0220;
	
	/**
	 * 我的歌单--歌单详情
	 */
	public static final int CMD_QUERY_PLAYLIST_DETAIL = 0x0221;
	
	
	/**
	 * 我的歌单--创建歌单详情
	 */
	public static final int CMD_EDIT_PLAYLIST_DETAIL = 0x0222;
	
	/**
	 * 我收藏的歌
	 */
	public static final int CMD_QUERY_COLLECTMUSIC = 0x0137;
	
	/**
	 * 删除收藏的歌
	 */
	public static final int CMD_DELETE_COLLECTMUSIC = 0x0139;
	
	/**
	 * 排行版 -- 分类查询
	 */
	public static final int CMD_QUERY_TOPICLIST = 0x0134;
	
	/**
	 * 排行版 -- 排行版详情
	 */
	public static final int CMD_QUERY_TOPIC_DETAIL = 0x0135;
	
	/**
	 * 收藏的歌
	 */
	public static final int CMD_COLLECT_MUSIC = 0x0138;
	
	/**
	 * 获取歌曲url
	 */
	public static final int CMD_GETSONG_URL = 0x0136;
	
	/**
	 * 举报信息
	 */
	public static final int CMD_REPORT_SUGGEST = 0x0224;
	
	/**
	 * 删除歌单中的歌曲
	 */
	public static final int CMD_DELETE_PLYLIST_SONGS = 0x0223;
	
	/**
	 * 批量删除彩铃
	 */
	public static final int CMD_DELETE_RING = 0x0141;
	
	/**
	 * 查询播放模式
	 */
	public static final int CMD_QUERY_PLAY_MODE = 0x0142;
	
	/**
	 * 设置播放模式
	 */
	public static final int CMD_SET_PLAY_MODE = 0x0143;
	
	/**
	 * 设置默认包月、彩铃
	 */
	public static final int CMD_SET_DEFAULT_RING = 0x0144;
	
	/**
	 * 查询随心铃（默认包月、默认彩铃）
	 */
	public static final int CMD_QUERY_DEFAULT = 0x0146;
	
	/**
	 * 通过搜索用户彩铃目录
	 */
	public static final int CMD_SEARCH_USER_RING = 0x0145;
	
	/**
	 * 开通彩铃
	 */
	public static final int CMD_OPENCRBT = 0x0147;
	
	/**
	 * 搜索歌手
	 */
	public static final int CMD_SEARCH_SINGER = 0x0225;
	
	/**
	 * 查询歌手歌曲列表
	 */
	public static final int CMD_QUERYSONGBYSINGGERID = 0x0148;
	
	/**
	 * 查询所有产品
	 */
	public static final int CMD_QEURY_RESID = 0x0149;
	
	/**
	 * 搜索热词
	 */
	public static final int CMD_SEARCH_HOTWORDS = 0x0226;
	
	/**
	 * 新包月产品订购
	 */
	public static final int CMD_ORDER_CCG_BUSINESS = 0x0227;
	
	/**
	 * 点赞
	 */
	public static final int CMD_PRAISE = 0x0150;
	
	/**
	 * 听歌
	 */
	public static final int CMD_LISTEN = 0x0151;
	
	/**
	 * Resolves to ismp_package/order_business on the free-flow host.
	 */
	public static final int CMD_ORDER_PACKAGE =0x0152;
	
	/**
	 * 查询收费提示信息
	 */
	public static final int CMD_QUERY_CHARGE_MODE=0x0228;
	/**
	 * 发起支付
	 */
	public static final int CMD_PAY_LAUNCHED=0x0229;
	
	/**
	 * 0x0230 is 560 in decimal, seven above CMD_PAY_LAUNCHED at 0x0229 (553), so neighbouring
	 * codes are not consecutive integers. This code maps to emp_package/pay_confirm.
	 */
	public static final int CMD_PAY_CONFIRM=0x0230;
	
	/**
	 * 新包月产品订购
	 */
	public static final int CMD_ORDER_CCG=0x0231;
	
	/**
	 * 产品退订
	 */
	public static final int CMD_SUBSCRIBE_CCG=0x0233;
	
	/**
	 * 校验是否订购产品
	 */
	public static final int CMD_VERIFY_CODE=0x0232;
	
	/**
	 * 查询已购产品
	 */
	public static final int CMD_QUERY_CCG=0x0234;
	
	/**
	 * 根据手机号查询已购产品
	 */
	public static final int CMD_QEURY_CCG_MOBILE=0x0235;
	
	/**
	 * 每次启动提示信息
	 */
	public static final int CMD_LOGIN_NOTICE=0x0236;
	
	
	//我的音乐
	/**
	 * 歌集
	 */
	public static final int CMD_COLLECT_SONGLIST=0x0237;
	
	/**
	 * Counterpart of CMD_COLLECT_SONGLIST; it resolves to cancel_collect_songlist on the main
	 * host.
	 */
	public static final int CMD_CANCEL_COLLECT_SONGLIST=0x0238;
	
	/**
	 * Unlike the collect and cancel codes, this query resolves through getFullFreeFlowURL.
	 */
	public static final int CMD_QUERY_COLLECT_SONGLIST=0x0239;
	
	/**
	 * 分类
	 */
	public static final int CMD_CLASSIFY=0x0122;
	
	/**
	 * 排行榜目录
	 */
	public static final int CMD_QUERY_ALBUM=0x0240;
	
	/**
	 * 根据mdmid查询歌曲信息
	 */
	public static final int CMD_QUERY_MDMID = 0x0308;
	
	/**
	 * 查询歌词
	 */
	public static final int CMD_QUERY_LYRIC = 0x0309;
	
	//支付流程
	/**
	 * 创建订单
	 */
	public static final int CMD_CREATE_ORDER = 0x0401;
	/**
	 * 查询订单
	 */
	public static final int CMD_QUERY_ORDER = 0x0402;
	
	
	/**
	 * Maps to zte_client/save_pay_record. CMD_QUERY_ORDER, declared just above, has no table
	 * entry, so getCommandURL returns null for it.
	 */
	public static final int CMD_SAVE_PAY_RECORD = 0x0403;
	
	/**
	 * 查询交易记录
	 */
	public static final int CMD_QUERY_PAY_RECORD = 0x0404;
	/**
	 * 提交包月
	 */
	public static final int CMD_CREATE_ORDER_MONTH = 0x0405;
	/**
	 * 需要支付的产品id
	 */
	public static final int CMD_QUERY_PAY_PRODUCT = 0x0406;
	/**
	 * 支付宝包月状态查询
	 */
	public static final int CMD_ALIPAY_STATE = 0x0407;
	/**
	 * 支付宝解除包月状态查询
	 */
	public static final int CMD_CANCEL_ALIPAY_STATE = 0x0408;
	/**
	 * 在线计费解除包月状态查询
	 */
	public static final int CMD_UNSUBSCIBE_MONTHLY = 0x0409;
	
	/**
	 * Resolves to ismp_package/find_by_productids on the main host.
	 */
	public static final int CMD_FIND_PRODUCTIDS = 0x0410;
	
	/**
	 * Declared before CMD_GET_FREE_ROLES although its value is higher. Declaration order has no
	 * effect on values or on table lookups.
	 */
	public static final int CMD_CALLBACK_FREEFLOW = 0x0412;
	
	/**
	 * Resolves to the zte_client/freeUrl path on the main host, not through getFullFreeFlowURL.
	 */
	public static final int CMD_GET_FREE_ROLES = 0x0411;
	
	/**
	 * From here through CMD_GET_LOADINGPIC, every code resolves on the free-flow host.
	 */
	public static final int CMD_GET_PRODUCT_STATE = 0x0413;
	
	/**
	 * Maps to zte_client/fee_point_info.
	 */
	public static final int CMD_GET_FEE_POINT = 0x0414;
	
	/**
	 * Maps to zte_client/get_lyric_by_singer_songname. It is separate from CMD_QUERY_LYRIC, which
	 * uses another endpoint on the main host.
	 */
	public static final int CMD_GET_LYRIC_SINGERSONG = 0x0415;
	
	/**
	 * This is the highest code in use. A new command needs a value not taken above and a matching
	 * put in HttpProtocol.initUrlProtocol; without the put, getCommandURL returns null for it.
	 */
	public static final int CMD_GET_LOADINGPIC = 0x0416;
}
