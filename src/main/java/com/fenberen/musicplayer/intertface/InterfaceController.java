package com.fenberen.musicplayer.intertface;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpComm;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.OrderRingRequest;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Thin client for the server's numbered commands. Each public request method builds a parameter
 * map, runs it through mapConvertList and sends it through a fresh HttpComm, with the command
 * number passed both as the request id and to HttpProtocol.getCommandURL. A method sends GET or
 * POST according to which HttpComm call it makes.
 */
public class InterfaceController {

    private static final String TAG = "HomeInterface";

    /**
     * This instance is reachable only through getHttpClient and stopConnect. None of the request
     * methods below use it; each one creates its own HttpComm.
     */
    private HttpComm m_httpClient = null;

    public InterfaceController() {
	m_httpClient = new HttpComm();
    }

    /**
     * 获取实例化http HttpComm
     * 
     * @Title: getHttpClient
     * @return HttpComm
     */
    public HttpComm getHttpClient() {
	return m_httpClient;
    }

    /**
     * 停止http连接
     */
    public void stopConnect() {
	// The null check only matters if the field is cleared elsewhere, because the constructor
	// always assigns it.
	if (m_httpClient != null) {
	    // This stops only the shared m_httpClient. Requests already started by the methods below
	    // run on their own HttpComm objects, so this call does not reach them.
	    m_httpClient.stopConnect();
	}
    }

    /**
     * 获取软件版本名
     * 
     * @Title: getVersionName
     * @return String
     */
    private String getVersionName() {
	// Stays null if the lookup throws. In that case mapConvertList sends clientVer with a null
	// value.
	String version = null;
	try {
	    // Any exception from the package lookup, including a missing application instance, is
	    // swallowed and produces a null version.
	    PackageManager packageManager = ImusicApplication.getInstance().getPackageManager();
	    // 按应用包名查询，0 表示不带额外标志
	    PackageInfo packInfo = packageManager
		    .getPackageInfo(ImusicApplication.getInstance().getPackageName(), 0);
	    version = packInfo.versionName;
	} catch (Exception e) {
	}
	return version;
    }

    /**
     * HttpComm 中需要的参数 是一个 List<NameValuePair> 所以 在这边统一做 转换
     * 
     * @Title: mapConvertList
     * @param params
     * @return List<NameValuePair>
     */
    public List<NameValuePair> mapConvertList(Map<String, String> params) {
	// The caller's map is modified in place. After this call it also holds mobile, imsi and
	// clientVer, so a reused map carries these keys into the next request.
	if (!params.containsKey("mobile")) {
	    String mobile = "";
	    // A mobile the caller already supplied is kept, even if it is null or empty. The last
	    // user's phone is used only when the key is absent, and an empty string is used when there
	    // is no last user or that user has no phone.
	    if (ZXUserUtil.getLastUser() != null && ZXUserUtil.getLastUser().getPhone() != null) {
		mobile = ZXUserUtil.getLastUser().getPhone();
	    }
	    params.put("mobile", mobile);
	}
	// 唯一身份标识
	if (PhoneUtil.getInstance(ImusicApplication.getInstance()).getIMSI() == null) {
	    params.put("imsi", "");
	} else {
	    params.put("imsi", PhoneUtil.getInstance(ImusicApplication.getInstance()).getIMSI());
	}
	// 软件版本号
	params.put("clientVer", getVersionName());
	List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
	// The three puts above run before this check and dereference params. A null map therefore
	// fails before this line, and an empty map can never reach here with size 0.
	if (params == null || params.size() == 0) {
	    return nameValuepairs;
	}

	// Pairs follow the map's iteration order. For the HashMaps built in this class that order is
	// unspecified, so the server must not depend on parameter order.
	Set<String> tempkeyset = params.keySet();
	for (Object object : tempkeyset) {
	    // Values are passed through unchanged, so a null value, such as a failed clientVer,
	    // becomes a pair with a null value.
	    nameValuepairs.add(new BasicNameValuePair((String) object, params.get(object)));
	}
	return nameValuepairs;
    }

    /**
     * 获取启动图 292
     * @Title: QueryLaunchImg
     * @param params 参数类
     * @return int
     */
    public int QueryLaunchImg(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_LAUNCH_IMG, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_LAUNCH_IMG),
		null, mapConvertList(params), l);
    }

    /**
     * 排行榜查询 293
     * @Title: QueryBillBord
     * @param params 参数类
     * @return int
     */
    public int QueryBillBord(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_BILLBORD, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_BILLBORD),
		null, mapConvertList(params), l);
    }

    /**
     * 获取热搜词 295
     * @Title: QueryHotWord
     * @param params 参数类
     * @return int
     */
    public int QueryHotWord(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_HOTWORD, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_HOTWORD),
		null, mapConvertList(params), l);
    }

    /**
     * 排行榜详情查询 294
     * @Title: QueryBillBordDetails
     * @param request
     * @return int
     */
    public int QueryBillBordDetails(QueryBillBordDetailsRequest request, OnHttpPostListener l) {
	// Every request field is copied as is, so null fields are sent as pairs with null values.
	// Nothing sets mobile here, so mapConvertList fills it with the last user's phone.
	Map<String, String> params = new HashMap<String, String>();
	params.put("cacheKey", request.cacheKey);// 缓存关键字
	params.put("portal", request.portal);// 端口
	params.put("radioId", request.radioId);// 电台标识
	params.put("pageIndex", request.pageIndex);// 页码
	params.put("pageSize", request.pageSize);// 页大小（每页显示条数）
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_BILLBORDINFO, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_BILLBORDINFO),
		null, mapConvertList(params), l);
    }

    /**
     * 歌曲详情查询 296
     * @Title: QuerySongInfo
     * @param params 参数类
     * @return int
     */
    public int QuerySongInfo(Map<String, String> params, OnHttpPostListener l) {
	// This writes into the caller's map as well. Any channelId or portal the caller passed is
	// replaced by the constants.
	params.put("channelId", Constants.CHANNELID);// 渠道号
	params.put("portal", Constants.PORTAL);// 端口
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_SONG_SOURCE, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_SONG_SOURCE),
		null, mapConvertList(params), l);
    }

    /**
     * 首页各个列表下的内容查询 257
     * @Title: QueryHomeInfo
     * @param params 参数类
     * @return int
     */
    public int QueryHomeInfo(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_HOME, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_HOME),
		null, mapConvertList(params), l);
    }

    /**
     * 其他平台彩铃订购 297
     * @Title: OrderColourRing
     * @param mOrderRingRequest request
     * @return int
     */
    public int OrderColourRing(OrderRingRequest mOrderRingRequest, OnHttpPostListener l) {
	// The mobile from the request is always put here, even when it is null. mapConvertList
	// therefore keeps this value and never substitutes the last user's phone.
	Map<String, String> params = new HashMap<String, String>();
	params.put("mobile", mOrderRingRequest.mobile); // 手机号
	// The channel here comes from Constants.CHANNEL, while the other requests in this class use
	// Constants.CHANNELID.
	params.put("channelId", Constants.CHANNEL); // 渠道号
	params.put("toneId", mOrderRingRequest.toneId); // 铃音或炫铃的id
	params.put("toneFee", mOrderRingRequest.toneFee); // 业务价格
	params.put("isSetDefaultRing", mOrderRingRequest.isSetDefaultRing); // 是否设置为默认铃音
	params.put("isMarket", mOrderRingRequest.isMarket); // 是否行营渠道彩铃
	params.put("column", mOrderRingRequest.column); // 栏目
	params.put("portal", Constants.PORTAL); // 端口
	return new HttpComm().postHttp(297, HttpProtocol.getCommandURL(297),
		null, mapConvertList(params), l);
    }

    /**
     * 查询播放状态与其他无线通用相关接口 304
     * @Title: QueryRingStatus
     * @param params 参数类
     * @return int
     */
    public int QueryRingStatus(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(304, HttpProtocol.getCommandURL(304),
		null, mapConvertList(params), l);
    }

    /**
     * 获取手机号/获取用户手机号接口 306
     * @Title: GetUserPhoneNum
     * @param params 参数类
     * @return int
     */
    public int GetUserPhoneNum(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_IMISI_GET_PHONE, HttpProtocol.getCommandURL(HttpProtocol.CMD_IMISI_GET_PHONE),
		null, mapConvertList(params), l);
    }

    /**
     * 其他平台彩铃状态查询 305
     * @Title: IsCRBTUser
     * @param params 参数类
     * @return int
     */
    public int IsCRBTUser(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(305, HttpProtocol.getCommandURL(305),
		null, mapConvertList(params), l);
    }

    /**
     * 查询用户定制产品 320
     * @Title: getUserProduct
     * @param params 参数类
     * @return int
     */
    public int getUserProduct(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(320, HttpProtocol.getCommandURL(320),
		null, mapConvertList(params), l);
    }

    /**
     * 用户订购产品 338
     * @Title: orderProduct
     * @param params 参数类
     * @return int
     */
    public int orderProduct(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(338, HttpProtocol.getCommandURL(338),
		null, mapConvertList(params), l);
    }

    /**
     * 推荐专辑相关接口 308
     * @Title: queryTopic
     * @param params 参数类
     * @return int
     */
    public int queryTopic(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_TOPICLIST, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_TOPICLIST),
		null, mapConvertList(params), l);
    }

    /**
     * 推荐专辑详情 309
     * @Title: queryTopicList
     * @param params 参数类
     * @return int
     */
    public int queryTopicList(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_TOPIC_DETAIL, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_TOPIC_DETAIL),
		null, mapConvertList(params), l);
    }

    /**
     * 下载相关接口获取下载URL 310
     * @Title: getDwonLoadUrl
     * @param params 参数类
     * @return int
     */
    public int getDwonLoadUrl(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_GETSONG_URL, HttpProtocol.getCommandURL(HttpProtocol.CMD_GETSONG_URL),
		null, mapConvertList(params), l);
    }

    /**
     * 喜欢歌曲相关接口查询我的喜爱歌曲列表 311
     * @Title: queryCollectMusicList
     * @param params 参数类
     * @return int
     */
    public int queryCollectMusicList(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_COLLECTMUSIC, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_COLLECTMUSIC),
		null, mapConvertList(params), l);
    }

    /**
     * 喜欢歌曲相关接口收藏歌曲 312
     * @Title: queryCollectMusic
     * @param params 参数类
     * @return int
     */
    public int queryCollectMusic(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_COLLECT_MUSIC, HttpProtocol.getCommandURL(HttpProtocol.CMD_COLLECT_MUSIC),
		null, mapConvertList(params), l);
    }

    /**
     * 喜欢歌曲相关接口删除收藏歌曲 313
     * @Title: queryDeleteCollectMusic
     * @param params 参数类
     * @return int
     */
    public int queryDeleteCollectMusic(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_DELETE_COLLECTMUSIC, HttpProtocol.getCommandURL(HttpProtocol.CMD_DELETE_COLLECTMUSIC),
		null, mapConvertList(params), l);
    }

    /**
     * 删除彩铃 321
     * @Title: deleteRing
     * @param toneId 铃音id
     * @param l OnHttpPostListener
     * @return int
     */
    public int deleteRing(String toneId, OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	// Requires a logged-in last user. ZXUserUtil.getLastUser() is dereferenced without a null
	// check, unlike in mapConvertList, so with no last user this line throws before any request is
	// sent.
	params.put("mobile", ZXUserUtil.getLastUser().getPhone()); // 手机号
	params.put("channelId", Constants.CHANNELID); // 渠道号
	params.put("portal", Constants.PORTAL); // 端口
	params.put("toneId", toneId); // 铃音编码
	return new HttpComm().postHttp(HttpProtocol.CMD_DELETE_RING, HttpProtocol.getCommandURL(HttpProtocol.CMD_DELETE_RING),
		null, mapConvertList(params), l);
    }

    /**
     * 设置默认播放模式 323
     * @Title: setDefaultRingPlayMode
     * @param params 参数类
     * @return int
     */
    public int setDefaultRingPlayMode(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(HttpProtocol.CMD_SET_PLAY_MODE, HttpProtocol.getCommandURL(HttpProtocol.CMD_SET_PLAY_MODE),
		null, mapConvertList(params), l);
    }

    /**
     * 查询播放模式 322
     * @Title: queryRingPlayMode
     * @return int
     */
    public int queryRingPlayMode(OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	// Same precondition as deleteRing: getLastUser() must be non-null here.
	params.put("mobile", ZXUserUtil.getLastUser().getPhone()); // 手机号
	params.put("channelId", Constants.CHANNELID); // 渠道号
	params.put("portal", Constants.PORTAL); // 端口
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_PLAY_MODE, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_PLAY_MODE),
		null, mapConvertList(params), l);
    }

    /**
     * 查询默认铃音 326
     * @Title: queryDefaultRing
     * @return int
     */
    public int queryDefaultRing(OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	params.put("portal", Constants.PORTAL); // 端口
	// Same precondition: getLastUser() must be non-null, or the request is never built.
	params.put("mobile", ZXUserUtil.getLastUser().getPhone()); // 手机号
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_DEFAULT, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_DEFAULT),
		null, mapConvertList(params), l);
    }

    /**
     * 设置默认铃音 324
     * @param toneId 铃音toneid
     * @Title: setDefaultRing
     * @return int
     */
    public int setDefaultRing(String toneId, OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	// Same precondition: getLastUser() must be non-null.
	params.put("mobile", ZXUserUtil.getLastUser().getPhone()); // 手机号
	params.put("channelId", Constants.CHANNELID); // 渠道号
	params.put("portal", Constants.PORTAL); // 端口
	params.put("toneId", toneId); // 铃音编码
	return new HttpComm().postHttp(HttpProtocol.CMD_SET_DEFAULT_RING, HttpProtocol.getCommandURL(HttpProtocol.CMD_SET_DEFAULT_RING),
		null, mapConvertList(params), l);
    }

    /**
     * 查询用户铃音 325
     * @Title: queryUserRing
     * @return int
     */
    public int queryUserRing(OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	params.put("portal", Constants.PORTAL); // 端口
	// Same precondition: getLastUser() must be non-null.
	params.put("mobile", ZXUserUtil.getLastUser().getPhone()); // 手机号
	// Paging is fixed. The request asks for records starting at offset 0, up to 50 of them, so a
	// user with more than 50 tones gets only the first page.
	params.put("startNum", "0"); // 开始记录数
	params.put("maxNum", "50"); // 最大记录数
	return new HttpComm().getHttp(HttpProtocol.CMD_SEARCH_USER_RING, HttpProtocol.getCommandURL(HttpProtocol.CMD_SEARCH_USER_RING),
		null, mapConvertList(params), l);
    }

    /**
     * 开通彩铃 327
     * @Title: openCRBT
     * @param l
     * @return int
     */
    public int openCRBT(OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	// Same precondition: getLastUser() must be non-null.
	params.put("mobile", ZXUserUtil.getLastUser().getPhone()); // 手机号
	params.put("channelId", Constants.CHANNELID); // 渠道号
	params.put("column", Constants.column); // 栏目名称
	params.put("portal", Constants.PORTAL);
	return new HttpComm().postHttp(327, HttpProtocol.getCommandURL(327),
		null, mapConvertList(params), l);
    }

    /**
     * 查询歌手信息 328
     * @Title: querySingerById
     * @param params 参数类
     * @return int
     */
    public int querySingerById(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERYSONGBYSINGGERID, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERYSONGBYSINGGERID),
		null, mapConvertList(params), l);
    }

    /**
     * 查询资源数据 329
     * @Title: queryResIdByContentId
     * @param params 参数类
     * @return int
     */
    public int queryResIdByContentId(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(329, HttpProtocol.getCommandURL(329),
		null, mapConvertList(params), l);
    }

    /**
     * 首页各个列表下的内容赞 336
     * @Title: praise
     * @param params 参数类
     * @return int
     */
    public int praise(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(HttpProtocol.CMD_PRAISE, HttpProtocol.getCommandURL(HttpProtocol.CMD_PRAISE),
		null, mapConvertList(params), l);
    }

    /**
     * 统计访问次数 337
     * @Title: listen
     * @param billBordId 当前排行id
     * @param l OnHttpPostListener
     * @return int
     */
    public int listen(String billBordId, OnHttpPostListener l) {
	Map<String, String> params = new HashMap<String, String>();
	// userId is always sent empty. mobile is not set here, so mapConvertList adds the last user's
	// phone, or an empty string when there is none.
	params.put("userId", ""); // 用户id
	params.put("channelId", Constants.CHANNELID); // 渠道号
	params.put("listenId", billBordId); // 行为主体id
	// The behaviour type is always "1", whichever billboard id is passed.
	params.put("listenType", "1"); // 行为主体类型
	params.put("portal", Constants.PORTAL);
	return new HttpComm().postHttp(HttpProtocol.CMD_LISTEN, HttpProtocol.getCommandURL(HttpProtocol.CMD_LISTEN),
		null, mapConvertList(params), l);
    }

    /**
     * 查询热词 529
     * @Title: QueryHotwords
     * @param params 参数类
     * @return int
     */
    public int QueryHotwords(Map<String, String> params, OnHttpPostListener l) {
	// This prints the map before mapConvertList adds mobile, imsi and clientVer, so the log shows
	// only the caller's keys.
	System.out.println("QueryHotwords" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_HOTWORDS, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_HOTWORDS),
		null, mapConvertList(params), l);
    }

    /**
     * 查询歌手 530
     * @Title: QuerySinger
     * @param params 参数类
     * @return int
     */
    public int QuerySinger(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("QuerySinger" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_SINGER, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_SINGER),
		null, mapConvertList(params), l);
    }

    /**
     * 搜索 531
     * @Title: Search
     * @param params 参数类
     * @return int
     */
    public int Search(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("Search" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_SEARCH, HttpProtocol.getCommandURL(HttpProtocol.CMD_SEARCH),
		null, mapConvertList(params), l);
    }

    /**
     * 排行榜内容查询 261
     * @Title: QueryBillBordById
     * @param params 参数类
     * @return int
     */
    public int QueryBillBordById(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("QueryBillBordById" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_BILLBORD_BYID, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_BILLBORD_BYID),
		null, mapConvertList(params), l);
    }

    /**
     * 短信营销 532
     * @Title: SendMessage
     * @param params 参数类
     * @return int
     */
    public int SendMessage(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("SendMessage" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_SEND_MESSAGE, HttpProtocol.getCommandURL(HttpProtocol.CMD_SEND_MESSAGE),
		null, mapConvertList(params), l);
    }

    /**
     * 用户接口 533
     * @Title: UserRegister
     * @param params
     * @return int
     */
    public int UserRegister(Map<String, String> params, OnHttpPostListener l) {
	// The log is printed before conversion, so it lacks the added keys. Any caller-supplied
	// values, which for registration may include credentials, go to standard output as they stand.
	System.out.println("user_register" + params);
	return new HttpComm().postHttp(HttpProtocol.CMD_USER_REGISTER, HttpProtocol.getCommandURL(HttpProtocol.CMD_USER_REGISTER),
		null, mapConvertList(params), l);
    }

    /**
     * 喜欢音乐 311
     * @Title: FavMusic
     * @param params
     * @return int
     */
    public int FavMusic(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("FavMusic" + params);
	// Uses the same command, 311, as queryCollectMusicList, so both methods hit the same URL with
	// GET.
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_COLLECTMUSIC, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_COLLECTMUSIC),
		null, mapConvertList(params), l);
    }

    /**
     * 查询版本更新 535
     * @Title: GetVersion
     * @param params 参数类
     * @return int
     */
    public int GetVersion(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("GetVersion" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_GET_VERSION, HttpProtocol.getCommandURL(HttpProtocol.CMD_GET_VERSION),
		null, mapConvertList(params), l);
    }

    /**
     * 查询用户自建歌单 536
     * @Title: queryPlaylist
     * @param params
     * @return int
     */
    public int queryPlaylist(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("queryPlaylist" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_PLSYLIST, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_PLSYLIST),
		null, mapConvertList(params), l);
    }

    /**
     * 删除歌单 537
     * @Title: deletePlaylist
     * @param params 删除歌单参数
     * @return int
     */
    public int deletePlaylist(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("deletePlaylist" + params);
	return new HttpComm().postHttp(HttpProtocol.CMD_DELETE_PLAYLIST,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_DELETE_PLAYLIST), null, mapConvertList(params), l);
    }

    /**
     * 创建歌单 544
     * @Title: createPlaylist
     * @param params 创建歌单参数
     * @return int
     */
    public int createPlaylist(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("createPlaylist" + params);
	return new HttpComm().postHttp(HttpProtocol.CMD_CREATE_PLAYLIST,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_CREATE_PLAYLIST), null, mapConvertList(params), l);
    }

    /**
     * 查询单条歌单内容 545
     * @Title: queryPlaylistDetail
     * @param params 查询单条歌单内容
     * @return int
     */
    public int queryPlaylistDetail(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("queryPlaylistDetail" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_PLAYLIST_DETAIL,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_PLAYLIST_DETAIL), null, mapConvertList(params), l);
    }

    /**
     * 编辑歌单信息 546
     * @Title: editPlaylistDetail
     * @param params 编辑歌单信息
     * @return int
     */
    public int editPlaylistDetail(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("editPlaylistDetail" + params);
	return new HttpComm().postHttp(HttpProtocol.CMD_EDIT_PLAYLIST_DETAIL,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_EDIT_PLAYLIST_DETAIL), null, mapConvertList(params), l);
    }

    /**
     * 删除歌单歌曲 547
     * @Title: deletePlaylistongs
     * @param params 删除歌单歌曲的数据
     * @return int
     */
    public int deletePlaylistongs(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("deletePlaylistongs" + params);
	return new HttpComm().postHttp(HttpProtocol.CMD_DELETE_PLYLIST_SONGS,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_DELETE_PLYLIST_SONGS), null, mapConvertList(params), l);
    }

    /**
     * 问题反馈 548
     * @Title: reportSuggest
     * @param params 问题反馈数据
     * @return int
     */
    public int reportSuggest(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("reportSuggest" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_REPORT_SUGGEST,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_REPORT_SUGGEST), null, mapConvertList(params), l);
    }

    /**
     * 搜索歌手信息 549
     * @Title: searchSinger
     * @param params 搜索歌手信息
     * @return int
     */
    public int searchSinger(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("searchSinger" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_SEARCH_SINGER, HttpProtocol.getCommandURL(HttpProtocol.CMD_SEARCH_SINGER),
		null, mapConvertList(params), l);
    }

    /**
     * 获取热词 550
     * @Title: searchHotWords
     * @param params 获取热词
     * @return int
     */
    public int searchHotWords(Map<String, String> params, OnHttpPostListener l) {
	System.out.println("searchHotWords" + params);
	return new HttpComm().getHttp(HttpProtocol.CMD_SEARCH_HOTWORDS,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_SEARCH_HOTWORDS), null, mapConvertList(params), l);
    }

    /**
     * 查询新旧计费模式 552
     * @Title: queryChargeMode
     * @return int
     */
    public int queryChargeMode(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(552, HttpProtocol.getCommandURL(552),
		null, mapConvertList(params), l);
    }

    /**
     * 支付确认 560
     * @Title: payConfirm
     * @param params 支付确认参数
     * @return int
     */
    public int payConfirm(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(560, HttpProtocol.getCommandURL(560),
		null, mapConvertList(params), l);
    }

    /**
     * 查询彩彩功订购结果 561
     * @Title: orderCCG
     * @param params 查询彩彩功订购结果参数
     * @return int
     */
    public int orderCCG(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(561, HttpProtocol.getCommandURL(561), null,
		mapConvertList(params), l);
    }

    /**
     * 彩彩功验证码发送 562
     * @Title: verifyCode
     * @param params 验证码
     * @return int
     */
    public int verifyCode(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(562, HttpProtocol.getCommandURL(562),
		null, mapConvertList(params), l);
    }

    /**
     * 彩彩功订购 563
     * @Title: subscribeCCG
     * @param params 彩彩功订购参数
     * @return int
     */
    public int subscribeCCG(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm()
		.postHttp(563, HttpProtocol.getCommandURL(563), null,
			mapConvertList(params), l);
    }

    /**
     * 彩彩功接口 564
     * @Title: queryCCG
     * @param params 返回彩彩功接口的XML
     * @return int
     */
    public int queryCCG(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(564, HttpProtocol.getCommandURL(564),
		null, mapConvertList(params), l);
    }
    
    /**
     * 从支付宝请求返回支付结果、从ios请求订单id，receipt-data  553
     * @Title: payLaunch
     * @param params 支付参数
     * @return int
     */
    public int payLaunch(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(553,
		HttpProtocol.getCommandURL(553), null, mapConvertList(params), l);
    }
    
    /**
     * 查询彩彩功接口 565
     * @Title: queryCCGMobile
     * @param params 返回彩彩功接口的XML
     * @return int
     */
    public int queryCCGMobile(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(565, HttpProtocol.getCommandURL(565),
		null, mapConvertList(params), l);
    }
    
    /**
     * 信息推送 566
     * @Title: loginNotice
     * @param params 信息推送参数
     * @return int
     */
    public int loginNotice(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(HttpProtocol.CMD_LOGIN_NOTICE, HttpProtocol.getCommandURL(HttpProtocol.CMD_LOGIN_NOTICE),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0300 查询彩铃是否开通
     * @Title: QueryCRBT
     * @param params 返回彩铃是否开通参数xml
     * @return int
     */
    public int QueryCRBT(Map<String, String> params, OnHttpPostListener l) {
	// 0x0300 in the comment is 3*256 = 768, the number passed here.
	return new HttpComm().getHttp(768, HttpProtocol.getCommandURL(768),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0302 联通开通彩铃
     * @Title: SendCodeLT
     * @param params 返回发送验证码的XML
     * @return int
     */
    public int SendCodeLT(Map<String, String> params, OnHttpPostListener l) {
	// 0x0302 = 768 + 2 = 770.
	return new HttpComm().postHttp(770, HttpProtocol.getCommandURL(770),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0301确认支付
     * @Title: BuyCRBTLT
     * @param params
     * @return int
     */
    public int BuyCRBTLT(Map<String, String> params, OnHttpPostListener l) {
	// 0x0301 = 768 + 1 = 769.
	return new HttpComm().postHttp(769, HttpProtocol.getCommandURL(769),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0304移动、电信开通彩铃
     * @Title: SendCodeYD
     * @param params 返回发送验证码的XML
     * @return int
     */
    public int SendCodeYD(Map<String, String> params, OnHttpPostListener l) {
	// 0x0304 = 768 + 4 = 772.
	return new HttpComm().postHttp(772, HttpProtocol.getCommandURL(772),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0303彩铃点歌
     * @Title: BuyCRBTYD
     * @param params
     * @return int
     */
    public int BuyCRBTYD(Map<String, String> params, OnHttpPostListener l) {
	// 0x0303 = 768 + 3 = 771.
	return new HttpComm().postHttp(771, HttpProtocol.getCommandURL(771),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0305 设置彩铃 查询当前铃音
     * @Title: QueryCRBTSong
     * @param params 查询当前铃音
     * @return int
     */
    public int QueryCRBTSong(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_CRBT_SONG, HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_CRBT_SONG),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0306 联通查询开通的铃音
     * @Title: QueryCRBTLT
     * @param params 联通查询开通的铃音
     * @return int
     */
    public int QueryCRBTLT(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QEURY_CRBT_LT, HttpProtocol.getCommandURL(HttpProtocol.CMD_QEURY_CRBT_LT),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0307获取移动、电信彩铃资源
     * @Title: GetYDRes
     * @param params 移动、电信彩铃资源
     * @return int
     */
    public int GetYDRes(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_GET_RESROURCE_YD, HttpProtocol.getCommandURL(HttpProtocol.CMD_GET_RESROURCE_YD),
		null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0237 专辑收藏
     * @Title: collectSonglist
     * @param params 专辑收藏参数
     * @return int
     */
    public int collectSonglist(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(HttpProtocol.CMD_COLLECT_SONGLIST,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_COLLECT_SONGLIST), null, mapConvertList(params), l);
    }

    /**
     * 综合接口: 0x0238 取消收藏专辑
     * @Title: cancelCollectSonglist
     * @param params 取消收藏专辑
     * @return int
     */
    public int cancelCollectSonglist(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(HttpProtocol.CMD_CANCEL_COLLECT_SONGLIST,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_CANCEL_COLLECT_SONGLIST), null, mapConvertList(params), l);
    }

    /**
     * 综合接口: 0x0239 查询收藏专辑
     * @Title: queryCollectSonglist
     * @param params 收藏专辑
     * @return int
     */
    public int queryCollectSonglist(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_COLLECT_SONGLIST,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_COLLECT_SONGLIST), null, mapConvertList(params), l);
    }
    
    /**
     * 综合接口: 0x0240 查询歌手专辑
     * @Title: queryAlbum
     * @param params 歌手为sid 专辑为resourceId
     * @return int
     */
    public int queryAlbum(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_ALBUM,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_ALBUM), null, mapConvertList(params), l);
    }
    
    /**
     * 获取下载地址、根据bzg的分享id，得到咪咕的id 776
     * @Title: Getmdmcmusicid
     * @param params
     * @return int
     */
    public int Getmdmcmusicid(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_MDMID,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_MDMID), null, mapConvertList(params), l);
    }
    
    /**
     * 获取歌词，调用接口代理 777
     * @Title: GetLyric
     * @param params
     * @return int
     */
    public int GetLyric(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_QUERY_LYRIC,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_QUERY_LYRIC), null, mapConvertList(params), l);
    }
    
    /**
     * 创建订单 1025
     * @Title: CreateOder
     * @param params
     * @return int
     */
    public int CreateOder(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(1025,
		 HttpProtocol.getCommandURL(1025), null, mapConvertList(params), l);
    }
    
    /**
     * 创建包月订单 1029
     * @Title: CreateOderMonthly
     * @param params
     * @return int
     */
    public int CreateOderMonthly(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(1029,
		 HttpProtocol.getCommandURL(1029), null, mapConvertList(params), l);
    }
    
    /**
     * 查询订单 1026
     * @Title: QueryOrder
     * @param params
     * @return int
     */
    public int QueryOrder(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1026,
		HttpProtocol.getCommandURL(1026), null, mapConvertList(params), l);
    }
    
    /**
     * 保存支付记录 1027
     * @Title: SvaePayRecord
     * @param params
     * @return int
     */
    public int SvaePayRecord(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(1027,
		HttpProtocol.getCommandURL(1027), null, mapConvertList(params), l);
    }
    
    /**
     * 查询保存支付记录 1028
     * @Title: QueryPayRcord
     * @param params
     * @return int
     */
    
    public int QueryPayRcord(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1028,
		HttpProtocol.getCommandURL(1028), null, mapConvertList(params), l);
    }
    
    /**
     * 查询计费点信息 1030
     * @Title: QueryPayProduct
     * @param params
     * @return int
     */
    public int QueryPayProduct(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1030,
		HttpProtocol.getCommandURL(1030), null, mapConvertList(params), l);
    }
    
    /**
     * 查询支付宝免密支付状态 1031
     * @Title: GetAlipayState
     * @param params
     * @return int
     */
    public int GetAlipayState(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1031,
		HttpProtocol.getCommandURL(1031), null, mapConvertList(params), l);
    }
    
    /**
     * 取消支付宝免密支付 1032
     * @Title: CancelAlipay
     * @param params
     * @return int
     */
    public int CancelAlipay(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(1032,
		HttpProtocol.getCommandURL(1032), null, mapConvertList(params), l);
    }
    
    /**
     * 包月取消请求 1033
     * @Title: UnsubscibeMontly
     * @param params
     * @return int
     */
    public int UnsubscibeMontly(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().postHttp(1033,
		HttpProtocol.getCommandURL(1033), null, mapConvertList(params), l);
    }
    
    /**
     * 查询产品计费信息 1040
     * @Title: FindProductids
     * @param params
     * @return int
     */
    public int FindProductids(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1040,
		HttpProtocol.getCommandURL(1040), null, mapConvertList(params), l);
    }
    
    /**
     * 查询免费流量音乐请求 1041
     * @Title: GetFreeURL
     * @param params
     * @return int
     */
    public int GetFreeURL(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1041,
		HttpProtocol.getCommandURL(1041), null, mapConvertList(params), l);
    }
    
    /**
     * 查询免费流量音乐URL 1042
     * @Title: CallBackFreeFlow
     * @param params
     * @return int
     */
    public int CallBackFreeFlow(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1042,
		HttpProtocol.getCommandURL(1042), null, mapConvertList(params), l);
    }
    
    /**
     * 获取用户包月开通状态 1043
     * @Title: GetProductState
     * @param params
     * @return int
     */
    public int GetProductState(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1043,
		HttpProtocol.getCommandURL(1043), null, mapConvertList(params), l);
    }
    
    /**
     * 获取用户计费点 1044
     * @Title: GetfeePoint
     * @param params
     * @return int
     */
    public int GetfeePoint(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(1044,
		HttpProtocol.getCommandURL(1044), null, mapConvertList(params), l);
    }
    
    /**
     * 根据当前播放歌手id，获取歌词及歌手歌曲 1045
     * @Title: GetLyricSingerSong
     * @param params
     * @return int
     */
    public int GetLyricSingerSong(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_GET_LYRIC_SINGERSONG,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_GET_LYRIC_SINGERSONG), null, mapConvertList(params), l);
    }
    
    /**
     * 获取播放器背景图 1046
     * @Title: GetLoadingPic
     * @param params
     * @return int
     */
    public int GetLoadingPic(Map<String, String> params, OnHttpPostListener l) {
	return new HttpComm().getHttp(HttpProtocol.CMD_GET_LOADINGPIC,
		HttpProtocol.getCommandURL(HttpProtocol.CMD_GET_LOADINGPIC), null, mapConvertList(params), l);
    }
    
}
