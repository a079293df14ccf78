/*
 * Maps each command code from ProtocolCMD to an absolute endpoint URL, and builds such URLs from a
 * relative path. getCommandURL builds the table through initUrlProtocol on its first call.
 * initUrlProtocol resolves each path with either getFullURL or getFullFreeFlowURL, which differ
 * only in the host field they format into SERVER_URL_FMT. The table is static and is kept from
 * then on, so its URLs reflect the host fields as they stood at that first call. A command with no
 * entry resolves to null.
 */
package com.fenberen.musicplayer.communication;

import java.util.HashMap;

public class HttpProtocol implements ProtocolCMD, ActionUrl {

	/**
	 * 根据命令id来区分提交给哪一个url
	 */
	protected static HashMap<Integer, String> mUrlrotocol;

	/**
	 * Builds a new map from command code to full URL. Each entry picks its host by calling
	 * getFullURL or getFullFreeFlowURL, so moving a command to the other host means changing only
	 * that call. Keys are boxed CMD_ values, so two commands with equal values would share one
	 * slot and the later put would win.
	 */
	protected static HashMap<Integer, String> initUrlProtocol() {
		HashMap<Integer, String> mProtocol = new HashMap<Integer, String>();

		// For example, this path becomes the formatted SERVER_HOST base followed by
		// /zte_client/query_index_info.
		mProtocol.put(CMD_QUERY_HOME, getFullURL("zte_client/query_index_info"));

		mProtocol.put(CMD_QUERY_BILLBORD_BYID, getFullURL("ott_client/query_billboard_by_billboardId"));

		// getFullFreeFlowURL builds the same shape of URL, but on FREE_SERVER_HOST.
		mProtocol.put(CMD_QUERY_LAUNCH_IMG, getFullFreeFlowURL("am_client/get_startup_srceen"));
		mProtocol.put(CMD_QUERY_BILLBORD, getFullURL("am_client/query_billboard"));
		mProtocol.put(CMD_QUERY_BILLBORDINFO, getFullURL("am_client/query_billboard_by_id"));
		mProtocol.put(CMD_QUERY_HOTWORD, getFullURL("am_client/query_hotword"));
		mProtocol.put(CMD_QUERY_SONG_SOURCE, getFullURL("am_client/query_lrcsource_singerimg"));
		mProtocol.put(CMD_ORDER_RING_XC,getFullURL("mgp_package/ordercrbt"));
		mProtocol.put(CMD_QUERY_ALL_PRODUCT, getFullURL("music_product/query_all_product"));
		mProtocol.put(CMD_IS_SCRTUSER, getFullFreeFlowURL("mgp_package/iscrbtuser"));
		mProtocol.put(CMD_IMISI_GET_PHONE, getFullFreeFlowURL("mobile_info/find_mobile_by_imsi"));
		// HashMap.put replaces an existing value. This line and the repeats after it set keys
		// already put above with identical strings, so the map's contents stay the same.
		// CMD_QUERY_HOTWORDS shares its endpoint with CMD_QUERY_HOTWORD.
		mProtocol.put(CMD_QUERY_HOTWORDS, getFullURL("am_client/query_hotword"));
		mProtocol.put(CMD_QUERY_SINGER, getFullURL("am_client/query_singer"));
		mProtocol.put(CMD_SEARCH, getFullURL("search/query_music"));
		mProtocol.put(CMD_SEND_MESSAGE, getFullURL("am_client/send_message"));
		mProtocol.put(CMD_QUERY_HOTWORDS, getFullURL("am_client/query_hotword"));
		mProtocol.put(CMD_QUERY_SINGER, getFullURL("am_client/query_singer"));
		mProtocol.put(CMD_SEARCH, getFullURL("search/query_music"));
		// Same key and same string as the earlier CMD_QUERY_BILLBORD_BYID entry, so it has no net
		// effect.
		mProtocol.put(CMD_QUERY_BILLBORD_BYID, getFullURL("ott_client/query_billboard_by_billboardId"));

		mProtocol.put(CMD_USER_REGISTER, getFullFreeFlowURL("zte_client/user_register"));
		mProtocol.put(CMD_RINGTONG_DOWN, getFullURL("am_client/ringtone_download"));
		mProtocol.put(CMD_GET_VERSION, getFullFreeFlowURL("am_client/get_version"));
		mProtocol.put(CMD_QUERY_PLSYLIST, getFullFreeFlowURL("zte_client/query_album"));
		mProtocol.put(CMD_DELETE_PLAYLIST, getFullURL("zte_client/delete_album"));
		mProtocol.put(CMD_CREATE_PLAYLIST, getFullURL("zte_client/create_album"));
		mProtocol.put(CMD_QUERY_PLAYLIST_DETAIL, getFullURL("zte_client/query_album_detail"));
		mProtocol.put(CMD_EDIT_PLAYLIST_DETAIL, getFullURL("zte_client/create_album_detail"));
		mProtocol.put(CMD_QUERY_TOPICLIST, getFullURL("am_client/query_topic"));
		mProtocol.put(CMD_QUERY_TOPIC_DETAIL, getFullURL("am_client/query_topic_by_id"));
		mProtocol.put(CMD_DELETE_COLLECTMUSIC, getFullURL("am_client/delete_music_collect"));
		mProtocol.put(CMD_COLLECT_MUSIC, getFullURL("am_client/add_music_collect"));
		mProtocol.put(CMD_QUERY_COLLECTMUSIC, getFullFreeFlowURL("am_client/query_music_collect"));
		
		mProtocol.put(CMD_FIND_PACKAGE, getFullFreeFlowURL("ismp_package/find_all_packages"));
		
		mProtocol.put(CMD_GETSONG_URL, getFullURL("music_product/query_musicfile_by_contentId"));
		
		mProtocol.put(CMD_REPORT_SUGGEST, getFullURL("am_client/add_suggestion"));

		mProtocol.put(CMD_DELETE_PLYLIST_SONGS, getFullURL("zte_client/delete_album_detail"));
		
		mProtocol.put(CMD_DELETE_RING, getFullURL("mgp_package/delete_crbtbox"));
		
		mProtocol.put(CMD_QUERY_PLAY_MODE, getFullURL("mgp_package/query_playmode"));
		mProtocol.put(CMD_SET_PLAY_MODE, getFullURL("mgp_package/setplaymode"));
		
		mProtocol.put(CMD_SET_DEFAULT_RING, getFullURL("mgp_package/setdefaultcrbt"));
		
		mProtocol.put(CMD_QUERY_DEFAULT, getFullFreeFlowURL("mgp_package/query_defaultring"));
		mProtocol.put(CMD_SEARCH_USER_RING, getFullURL("mgp_package/query_personalcrbt"));
		
		mProtocol.put(CMD_OPENCRBT, getFullURL("am_client/open_crbt"));
		
		mProtocol.put(CMD_SEARCH_SINGER, getFullURL("search/query_singer"));
		
		mProtocol.put(CMD_QUERYSONGBYSINGGERID, getFullURL("am_client/query_song_by_singerId"));
		
		// Same endpoint as CMD_QUERY_ALL_PRODUCT, so both codes resolve to an identical URL.
		mProtocol.put(CMD_QEURY_RESID, getFullURL("music_product/query_all_product"));
		
		// The plural path here differs from am_client/query_hotword, which CMD_QUERY_HOTWORD and
		// CMD_QUERY_HOTWORDS use.
		mProtocol.put(CMD_SEARCH_HOTWORDS, getFullURL("am_client/query_hotwords"));
		
		mProtocol.put(CMD_ORDER_CCG_BUSINESS, getFullURL("ccg_package/order_ccgbusiness"));
		
		mProtocol.put(CMD_PRAISE, getFullURL("zte_client/praise_action"));
		mProtocol.put(CMD_LISTEN, getFullURL("zte_client/listen_action"));

		mProtocol.put(CMD_ORDER_PACKAGE, getFullFreeFlowURL("ismp_package/order_business"));
		
		mProtocol.put(CMD_QUERY_CHARGE_MODE, getFullURL("custom_client/query_feeinfo"));
		mProtocol.put(CMD_PAY_LAUNCHED, getFullURL("emp_package/pay_launched"));
		
		mProtocol.put(CMD_PAY_CONFIRM, getFullURL("emp_package/pay_confirm"));
		mProtocol.put(CMD_ORDER_CCG, getFullURL("newccg_package/order_ccg"));
		mProtocol.put(CMD_VERIFY_CODE, getFullURL("newccg_package/verify_code"));
		mProtocol.put(CMD_SUBSCRIBE_CCG, getFullURL("newccg_package/unsubscribe_ccg"));
		mProtocol.put(CMD_QUERY_CCG, getFullURL("newccg_package/query_ccg"));
		mProtocol.put(CMD_QEURY_CCG_MOBILE, getFullURL("ccg_package/query_ccg_by_mobile"));
		mProtocol.put(CMD_LOGIN_NOTICE, getFullFreeFlowURL("zte_client/login_notice"));
		
		//彩铃协议
		//查询移动彩铃
		mProtocol.put(CMD_QUERY_CRBT, getFullURL("cm_crbt/query_crbt"));
		//联通彩铃订购-手机号+验证码方式
		mProtocol.put(CMD_ORDER_CRBT_BY_CODE_LT, getFullURL("unicom_crbt/order_crbt_by_code"));
		mProtocol.put(CMD_SEND_CODE_LT, getFullURL("unicom_crbt/send_code"));
		
		//移动彩铃协议
		mProtocol.put(CMD_ORDER_CRBT_BY_CODE_YD, getFullURL("cm_crbt/order_code"));
		mProtocol.put(CMD_SEND_CODE_YD, getFullURL("cm_crbt/get_valid_code"));
		mProtocol.put(CMD_QUERY_CRBT_SONG, getFullURL("cm_crbt/query_crbt_song"));
		mProtocol.put(CMD_QEURY_CRBT_LT, getFullURL("unicom_crbt/query_musicInfo_by_name"));
		
		//移动资源需求
		mProtocol.put(CMD_GET_RESROURCE_YD, getFullURL("cm_crbt/get_listen_address"));
		
		//我的音乐：歌单(歌集)
		mProtocol.put(CMD_COLLECT_SONGLIST, getFullURL("zte_client/collect_songlist"));
		mProtocol.put(CMD_CANCEL_COLLECT_SONGLIST, getFullURL("zte_client/cancel_collect_songlist"));
		mProtocol.put(CMD_QUERY_COLLECT_SONGLIST, getFullFreeFlowURL("zte_client/query_collect_songlist"));
		//歌单
		mProtocol.put(CMD_QUERY_ALBUM, getFullURL("am_client/query_topic"));
		
		//云服务
		mProtocol.put(CMD_QUERY_MDMID, getFullURL("cms_music_content/query_musicinfo_by_mdmcmusicid"));
		mProtocol.put(CMD_QUERY_LYRIC, getFullURL("new_songstore/query_lyric"));
		
		//支付相关
		mProtocol.put(CMD_CREATE_ORDER, getFullURL("alipay/create_order_form"));
		mProtocol.put(CMD_SAVE_PAY_RECORD, getFullURL("zte_client/save_pay_record"));
		mProtocol.put(CMD_QUERY_PAY_RECORD, getFullFreeFlowURL("zte_client/query_pay_record"));
		mProtocol.put(CMD_CREATE_ORDER_MONTH, getFullURL("monthly_pay/create_order_form"));
		mProtocol.put(CMD_QUERY_PAY_PRODUCT, getFullURL("zte_client/query_pay_tips"));
		mProtocol.put(CMD_ALIPAY_STATE, getFullURL("monthly_pay/query_protocol"));
		mProtocol.put(CMD_CANCEL_ALIPAY_STATE, getFullURL("monthly_pay/cancel_protocol"));
		mProtocol.put(CMD_UNSUBSCIBE_MONTHLY, getFullURL("emp_package/unsubscibe_monthly"));
		mProtocol.put(CMD_FIND_PRODUCTIDS, getFullURL("ismp_package/find_by_productids"));
		
		mProtocol.put(CMD_GET_FREE_ROLES,getFullURL("zte_client/freeUrl"));
		
		mProtocol.put(CMD_CALLBACK_FREEFLOW,getFullURL("flow/order_freeflow_callback"));
		
		mProtocol.put(CMD_GET_PRODUCT_STATE, getFullFreeFlowURL("ismp_package/find_special_packages"));
		mProtocol.put(CMD_GET_FEE_POINT, getFullFreeFlowURL("zte_client/fee_point_info"));
		mProtocol.put(CMD_GET_LYRIC_SINGERSONG, getFullFreeFlowURL("zte_client/get_lyric_by_singer_songname"));
		mProtocol.put(CMD_GET_LOADINGPIC, getFullFreeFlowURL("zte_client/get_loading_pic"));
		
		// The caller caches this map, so every entry is fixed once getCommandURL has run.
		return mProtocol;
	}

	/**
	 * Returns the URL for a command code, building the table on the first call. A code with no put
	 * in initUrlProtocol, such as CMD_CLASSIFY or CMD_QUERY_ORDER, yields null, so callers must
	 * check for null. Setting mUrlrotocol back to null makes the next call rebuild the table from
	 * the current host fields.
	 */
	public static String getCommandURL(int cmd) {
		if (null == mUrlrotocol) {
			mUrlrotocol = initUrlProtocol();
		}
		return mUrlrotocol.get(cmd);
	}
	
	/**
	 * 获取服务器地址带域名
	 */
	public static String getFullURL(String url) {
		// A null path yields only the scheme-and-host base, with no trailing slash.
		if (null == url) {
			return String.format(SERVER_URL_FMT, SERVER_HOST);
		} else if (!url.startsWith("http://")) {
			StringBuilder stringBuilder = new StringBuilder(
					String.format(SERVER_URL_FMT, SERVER_HOST));
			stringBuilder.append("/").append(url);
			return stringBuilder.toString();
		}

		return url;
	}
	
	/**
	 * 获取免流量服务器地址带域名
	 */
	public static String getFullFreeFlowURL(String url) {
		// Mirrors getFullURL step for step; the only difference is that it formats
		// FREE_SERVER_HOST instead of SERVER_HOST.
		if (null == url) {
			return String.format(SERVER_URL_FMT, FREE_SERVER_HOST);
		} else if (!url.startsWith("http://")) {
			StringBuilder stringBuilder = new StringBuilder(
					String.format(SERVER_URL_FMT, FREE_SERVER_HOST));
			stringBuilder.append("/").append(url);
			return stringBuilder.toString();
		}

		return url;
	}
	
	/**
	 * Host part, with port and path prefix, that getFullFreeFlowURL formats into SERVER_URL_FMT.
	 * The host fields are public and can be reassigned, but a change reaches getCommandURL results
	 * only if it is made before the first call.
	 */
	public static String FREE_SERVER_HOST = "zxplayer.musicway.cn:8082/remoting/portal_api/imusic";
	
	/**
	 * Host part used by getFullURL, formatted the same way as FREE_SERVER_HOST.
	 */
	public static String SERVER_HOST = "mo.118100.cn:8082/remoting/portal_api/imusic";

	/**
	 * Supplies the scheme, and %s receives one of the host fields, so a host value must not carry
	 * its own scheme.
	 */
	public static String SERVER_URL_FMT = "http://%s";
	
	/**
	 * A relative path; passed through getFullURL it becomes the SERVER_HOST base plus
	 * /request/multi.
	 */
	public static String URI_HOME_DATA = "request/multi";
	
	//客户端类型
	public static String CLIENTTYPE = "3";
	
	public static String PORTAL = "";
	
	/**
	 * The FIELD_ constants hold plain key strings and take no part in the URL table or in the URL
	 * builders above.
	 */
	public static String FIELD_CLIENT = "client";
	
	public static String FIELD_PORTAL = "portal";
	
	public static String FIELD_CATEGORY_ID = "categoryId";
	
	public static String FIELD_USER_ID = "userId";
	
	public static String FIELD_CHANNEL = "channelId";
	
	public static String FIELD_COMPONENT_ID = "componentId";
	
	public static String FIELD_BILLBOARD_ID = "billboardId";
	
	public static String FIELD_USER_PWD = "userPassWord";
	
	public static String FIELD_VERSION_REGION = "customerArea";
	
	public static String FIELD_VERSION_CUSTOMER = "customerName";
	
	public static String FIELD_KEY_WORD = "keyWord";
	
	public static String FIELD_PAGE_NO = "pageNo";
	
	public static String FIELD_SEARCH_TYPE = "searchType";
	
	
}
