/*
 * Relative request paths, grouped by the service prefix before the slash, such as zte_client,
 * am_client, mgp_package, cm_crbt or alipay. As interface fields they are implicitly public static
 * final. None has a leading slash. Some end in .json and most do not, so each path must be passed
 * exactly as written. Several names share one path, for example QUERY_HOTWORD and QUERY_HOTWORDS,
 * QUERY_CLIENTVERSION and UPDATE_VERSION, or QUERY_SONG_LRC_SOURCE and QUERY_SONG_SOURCE. Changing
 * one of these strings therefore leaves its twin pointing at the old path.
 */
package com.fenberen.musicplayer.communication;

/**
 * 动作地址
 * 
 */
public interface ActionUrl {
    /**
     * 搜索歌手
     */
    String SEARCH_SINGER = "search/query_singer";

    /***
     * 搜索
     */
    String SEARCH = "search/query_music";

    /** 获取包月状态 */
    String GET_PRODUCT_STATE = "ismp_package/find_special_packages";

    /**
     * 订购包月业务
     */
    String ORDER_PACKAGE = "ismp_package/order_business";

    /** 获取产品信息 */
    String FIND_PRODUCTIDS = "ismp_package/find_by_productids";

    /** 查询所有的包 */
    String FIND_PACKAGE = "ismp_package/find_all_packages";

    /** 获取ccg订购信息 */
    String QUERY_CCG = "newccg_package/query_ccg";

    /** 获取验证码 */
    String VERIFY_CODE = "newccg_package/verify_code";

    /** 订购ccg */
    String ORDER_CCG = "newccg_package/order_ccg";

    /** 退订ccg */
    String SUBSCRIBE_CCG = "newccg_package/unsubscribe_ccg";

    /** 获取包月ccg信息 */
    String QEURY_CCG_MOBILE = "ccg_package/query_ccg_by_mobile";

    /** 订购包月ccg */
    String ORDER_CCG_BUSINESS = "ccg_package/order_ccgbusiness";

    /**
     * 终端请求登录通知<br/>
     */
    String LOGIN_NOTICE = "zte_client/login_notice";

    /** 查询imsi所属号码 */
    String IMISI_GET_PHONE = "mobile_info/find_mobile_by_imsi";

    /**
     * 查询产品列表
     */
    String QUERY_PAGELIST = "package/packageservice/querypackagelist.json";
    /**
     * 订购包月服务
     */
    String SUBSCRIBE = "package/packageservice/subscribe.json";
    /**
     * 获取资源数据
     */
    String QUERY_BOX_INFO = "product/productquery/queryringboxinfo.json";
    /**
     * 个性铃声下载
     */
    String RINGTONEDOWNLOAD = "down/downloadservice/ringtonedownload.json";

    /**
     * Uses the new_songstore prefix, which differs from GET_LYRIC_SINGERSONG, the zte_client lyric
     * path that looks up by singer and song name.
     */
    String QUERY_LYRIC = "new_songstore/query_lyric";
    /**
     * Like QUERY_PAGELIST and SUBSCRIBE, this path carries a .json suffix and a three-part path,
     * unlike the prefix/action form used by most entries here.
     */
    String ORDER_BY_IMSI = "music/crbtservice/orderbyimsi.json";
    /**
     * ORDER_RING and PRESENT_RING share the ivr/ivrservice prefix and differ only in the final
     * action.
     */
    String ORDER_RING = "ivr/ivrservice/order.json";
    String PRESENT_RING = "ivr/ivrservice/present.json";
    /**
     * Holds the same path as QEURY_RESID, so both names reach one endpoint.
     */
    String QUERY_ALL_PRODUCT = "music_product/query_all_product";
    /**
     * Also under cms_music_content, a prefix that no other entry uses.
     */
    String QUERY_MDMID = "cms_music_content/query_musicinfo_by_mdmcmusicid";

    /**
     * 0. 编辑歌单详情
     */
    String EDIT_PLYLIST_DETAIL = "zte_client/create_album_detail";

    /**
     * 1. 查询歌单序列
     */
    String QUERY_PLYLIST = "zte_client/query_album";

    /**
     * 1.1 查询首页信息
     */
    String QUERY_HOME = "zte_client/query_index_info";

    /**
     * 2. 查询歌单详情
     */
    String QUERY_PLYLIST_DETAIL = "zte_client/query_album_detail";

    /**
     * 3. 创建歌单
     */
    String CREATE_PLYLIST = "zte_client/create_album";

    /** 4. 收藏歌单 */
    String COLLECT_SONGLIST = "zte_client/collect_songlist";

    /** 点赞 */
    String PRAISE = "zte_client/praise_action";

    /** 试听行为 */
    String LISTEN = "zte_client/listen_action";

    /**
     * 5. 删除歌单
     */
    String DELETE_PLYLIST = "zte_client/delete_album";

    /**
     * 6. 删除歌单中的歌曲
     */
    String DELETE_PLYLIST_SONGS = "zte_client/delete_album_detail";

    /**
     * 8. 取消收藏歌单
     */
    String CANCEL_COLLECT_SONGLIST = "zte_client/cancel_collect_songlist";
    /**
     * Completes the song-list collection group with COLLECT_SONGLIST and CANCEL_COLLECT_SONGLIST,
     * which all use the zte_client prefix.
     */
    String QUERY_COLLECT_SONGLIST = "zte_client/query_collect_songlist";

    /**
     * Shares the music_product prefix with QUERY_ALL_PRODUCT but calls a different action.
     */
    String GETSONG_URL = "music_product/query_musicfile_by_contentId";

    // **** 查询歌手相关接口 ****/

    /** 查询歌手 **/
    String QUERY_SINGER = "am_client/query_singer";
    /** 查询热门歌手 **/
    String QUERY_HOTSINGER = "am_client/query_hot_singer";
    /** 根据歌手id,查询歌曲 **/
    String QUERYSONGBYSINGGERID = "am_client/query_song_by_singerId";
    /** 获取歌词接口 **/
    String GET_LYRIC_SINGERSONG = "zte_client/get_lyric_by_singer_songname";

    // **** 查询热词、公告、反馈 ****/

    /** 查询热词 **/
    String QUERY_HOTWORD = "am_client/query_hotword";
    /** 查询公告 **/
    String QUERY_ADV = "am_client/query_announce";
    /** 提交反馈 **/
    String REPORT_SUGGEST = "am_client/add_suggestion";
    /** 提交日志 **/
    String UPLOAD_LOG = "am_client/upload_log";

    // **** 查询排行榜 ****/
    String QUERY_BILLBORD = "am_client/query_billboard";
    /**
     * Holds the same path as QUERY_BILLBOARD_BY_ID. QUERY_BILLBORD_BYID is a separate path under
     * ott_client, so the near-identical names do not reach one endpoint.
     */
    String QUERY_BILLBORDINFO = "am_client/query_billboard_by_id";
    /** 根据ID查询排行榜 **/
    String QUERY_BILLBORD_BYID = "ott_client/query_billboard_by_billboardId";

    // **** 专辑、专题 ****/

    /** 专辑详情 */
    String QUERY_ALBUM = "am_client/query_topic";
    /** 专题详情 */
    String QUERY_TOPIC_DETAIL = "am_client/query_topic_by_id";
    /** 根据ID查询排行榜 **/
    String QUERY_BILLBOARD_BY_ID = "am_client/query_billboard_by_id";
    // **** 彩铃 ****/
    /** 个性铃声/默认铃声查询请求接口 */
    String QUERY_DEFAULT = "mgp_package/query_defaultring";
    /** 设置默认铃声 */
    String SET_DEFAULT_RING = "mgp_package/setdefaultcrbt";
    /** 铃声下载接口 */
    String RINGTONG_DOWN = "am_client/ringtone_download";
    /** 删除彩铃 */
    String DELETE_RING = "mgp_package/delete_crbtbox";
    /** 订购彩铃 */
    String ORDER_RING_XC = "mgp_package/ordercrbt";
    /** 开通彩铃 */
    String OPENCRBT = "am_client/open_crbt";
    /** 查询个性铃声试听地址接口 */
    String QUERY_CRBT_SONG = "cm_crbt/query_crbt_song";
    /** 查询彩铃 */
    String QUERY_CRBT = "cm_crbt/query_crbt";
    /** 个性铃声播放模式查询 */
    String QUERY_PLAY_MODE = "mgp_package/query_playmode";
    /** 设置播放模式 */
    String SET_PLAY_MODE = "mgp_package/setplaymode";
    /** 查询是否彩铃用户 */
    String IS_SCRTUSER = "mgp_package/iscrbtuser";
    /**
     * Sits in the ring-tone group but uses the am_client prefix, unlike the mgp_package and
     * cm_crbt entries around it.
     */
    String QUERY_PHONEAREA = "am_client/query_cdma";
    /** 获取试听地址接口 */
    String GET_RESROURCE_YD = "cm_crbt/get_listen_address";
    // **** 彩铃定制 ****
    /** 按名称查询彩铃 */
    String QEURY_CRBT_LT = "unicom_crbt/query_musicInfo_by_name";
    /** 订购接口 */
    String ORDER_CRBT_BY_CODE_LT = "unicom_crbt/order_crbt_by_code";
    /** 获取验证码接口 */
    String SEND_CODE_LT = "unicom_crbt/send_code";
    // **** 彩铃定制 ****
    /** 订购接口 */
    String ORDER_CRBT_BY_CODE_YD = "cm_crbt/order_code";
    /** 获取验证码接口 */
    String SEND_CODE_YD = "cm_crbt/get_valid_code";

    /** 查询支付产品 **/
    String QUERY_PAY_PRODUCT = "zte_client/query_pay_tips";

    /** 用于保存支付结果 **/
    String SAVE_PAY_RECORD = "zte_client/save_pay_record";

    /** 用于查询支付结果 **/
    String QUERY_PAY_RECORD = "zte_client/query_pay_record";

    // **** 登录相关接口 ****/

    /** 获取版本 **/
    String QUERY_CLIENTVERSION = "am_client/get_version";
    /** 版本更新 **/
    String UPDATE_VERSION = "am_client/get_version";
    /** 上传头像 **/
    String UPLOAD_HEAD = "am_client/upload_head_icon";
    /** 获取用户头像 */
    String GETUSERPHOTO = "am_client/get_head_icon";
    /** 访问日志 **/
    String VISIT_LOG = "am_client/visit_log";
    /** 用户注册 **/
    String USER_REGISTER = "zte_client/user_register";
    /** 发送短信 **/
    String SEND_MESSAGE = "am_client/send_message";

    // **** 收藏歌曲 ****/
    /** 查询收藏歌曲 **/
    String QUERY_COLLECTMUSIC = "am_client/query_music_collect";
    /** 获取加载图片 **/
    String GET_LOADINGPIC = "zte_client/get_loading_pic";
    /** 收藏歌曲 **/
    String COLLECT_MUSIC = "am_client/add_music_collect";
    /** 删除收藏歌曲 **/
    String DELETE_COLLECTMUSIC = "am_client/delete_music_collect";
    /** 获取歌词的显示信息 **/
    String QUERY_SONG_LRC_SOURCE = "am_client/query_lrcsource_singerimg";
    /** 获取主页启动图 **/
    String QUERY_LAUNCH_IMG = "am_client/get_startup_srceen";
    /** 免流量订购回调 **/
    String CALLBACK_FREEFLOW = "flow/order_freeflow_callback";
    /** 查找热门搜索 **/
    String QUERY_HOTWORDS = "am_client/query_hotword";


    // **** 首页免费彩铃 ****/
    /** 获取免费铃声数据 **/
    String GET_FREE_ROLES = "zte_client/freeUrl";
    /** 获取资费信息 */
    String QUERY_CHARGE_MODE = "custom_client/query_feeinfo";

    // **** 计费 ****/
    /** 获取用户计费信息 **/
    String GET_FEE_POINT = "zte_client/fee_point_info";

    // **** 支付宝支付 ***//
    /** 创建支付宝支付的订单信息 **/
    String CREATE_ORDER = "alipay/create_order_form";
    /** 查询支付宝支付的订单结果 **/
    String QUERY_ORDER = "alipay/query_order_result";
    /**
     * 支付宝包月协议查询
     */
    String ALIPAY_STATE = "monthly_pay/query_protocol";
    /**
     * 支付宝包月协议解约
     */
    String CANCEL_ALIPAY_STATE = "monthly_pay/cancel_protocol";
    /**
     * 创建支付宝包月订单
     */
    String CREATE_ORDER_MONTH = "monthly_pay/create_order_form";
    /**
     * 退订包月
     */
    String UNSUBSCIBE_MONTHLY = "emp_package/unsubscibe_monthly";

    // **** 支付接口 ***//
    /** 支付包月接口 **/
    String PAY_CONFIRM = "emp_package/pay_confirm";
    /** 支付发送验证码 **/
    String PAY_LAUNCHED = "emp_package/pay_launched";

    /** 查询个性彩铃 **/
    String SEARCH_USER_RING = "mgp_package/query_personalcrbt";
    // **** 首页热门歌单 ***//
    String GET_RECOMMAND_LIST = "collect_recommend/get_recommend_list";
    /**
     * Holds the same path as QUERY_ALL_PRODUCT, so a change to either string splits the two.
     */
    String QEURY_RESID = "music_product/query_all_product";
    /**
     * Holds the same path as QUERY_ALBUM, since both are am_client/query_topic.
     */
    String QUERY_TOPICLIST = "am_client/query_topic";
    /** 查询歌词来源和歌手图片 */
    String QUERY_SONG_SOURCE = "am_client/query_lrcsource_singerimg";

    /** 搜索热门关键字 */
    String QUERY_SEARCH_HOTWORDS = "am_client/query_hotwords";

    /** 获取码率 */
    String GET_RATE = "am_client/get_rate";
}
