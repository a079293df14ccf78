/*
 * String constants naming the keys used in server request parameters and JSON replies, plus the
 * value that marks success. getFields lists the names that MyCheckUpdateThread.dexJsonResult
 * copies into a Bundle. A reply key missing from that list is dropped, and a listed key missing
 * from the reply is stored as "". The array is built fresh on each call, so a caller may change
 * its copy without affecting later calls.
 */
package com.evlevio.bestpaylite;

public class XmlMessageField {
	
	
	/*******bestpay wap js 字段定义******/
	public static final String ERRORCODE = "ERRORCODE";
	
	// 错误信息
	public static final String ERRORMSG = "ERRORMSG";
	
	public static final String MSG = "MSG";
	
	// 服务器签名
	public static final String SIG = "SIG";
	
	// 手机产品ID
	public static final String PRODUCTNO = "PRODUCTNO";
	
	// 手机所在区域
	public static final String LOCATION = "LOCATION";
	
	// client与server端共享密钥
	public static final String SESSIONKEY = "SESSIONKEY";
	
	// 公钥标识
	public static final String KID = "KID";
	
	// 客户端公钥
	public static final String PUBLICEKEY = "PUBLICEKEY";
	
	// 模
	public static final String KEYMOD = "KEYMOD";
	
	// 用户信用额度
	public static final String CREDIT = "CREDIT";
	
	// 账户余额
	public static final String BALANCE = "BALANCE";
	
	// 网关url
	public static final String BANKURL = "BANKURL";
	
	// 实际交易金额
	public static final String TXNAMOUNT = "TXNAMOUNT";
	
	// 银行流水
	public static final String AUTHCODE = "AUTHCODE";
	
	// 推广商编号
	public static final String PARTNERID = "PARTNERID";
	
	// 订单ID
	public static final String ORDERID = "ORDERID";
	
	// 支付类型
	public static final String PAYTYPE = "PAYTYPE";
	
	// 用户账号
	public static final String CARDNO = "CARDNO";
	
	// 交易密码
	public static final String TXNPASSWD = "TXNPASSWD";
	
	// 请求页面类型
	public static final String PAGEID = "PAGEID";
	
	// 所需额度
	public static final String CREDITPRICE = "CREDITPRICE";
	
	// 当前版本
	public static final String CURRENTVERSION = "CURRENTVERSION";
	
	// 手机操作系统
	public static final String SYSTEM = "SYSTEM";
	
	// 手机系统版本
	public static final String SYSVERSION = "SYSVERSION";
	
	// 手机型号
	public static final String PHONE = "PHONE";
	
	// 版本
	public static final String VERSION = "VERSION";
	
	// 是否可选升级
	public static final String ISOPTIONAL = "ISOPTIONAL";
	
	// 升级后的URL
	public static final String URL = "URL";
	
	// 客户标识
	public static final String IMSI = "IMSI";
	
	// 用户登录TOKEN
	public static final String LOGINTOKEN = "LOGINTOKEN";
	
	// 支付请求流水号
	public static final String CLIENTORDERSEQ = "CLIENTORDERSEQ";
	
	// 推广商名称
	public static final String PARTNERNAME = "PARTNERNAME";
	
	// 商品评分
	public static final String RATING = "RATING";
	
	// 商品名称
	public static final String GOODSNAME = "GOODSNAME";
	
	// 商品数量
	public static final String GOODSCOUNT = "GOODSCOUNT";
	
	// 商户订单号
	public static final String PARTNERORDERID = "PARTNERORDERID";
	
	public static final String READY = "READY";
	
	// 提示信息
	public static final String TIPS = "TIPS";
	
	// 是否强制升级
	public static final String FORCEUPGRADE = "FORCEUPGRADE";
	
	/**
	 * MyCheckUpdateThread sends this key with the value "01" in its update request.
	 */
	public static final String TYPE = "TYPE";
	
	// 标题
	public static final String TITLE = "TITLE";
	
	/**
	 * decJson's fallback code "090004" differs from this value, so a reply that failed to parse
	 * never reads as success.
	 */
	public static final String ERRORCODE_SUCCESS = "000000";
	
	/**
	 * AUTHCODE appears three times, which only rewrites the same Bundle key with the same value.
	 * "000000" is the success value rather than a key name, so that Bundle entry is filled only if
	 * the reply has a field with that name.
	 */
	public static String[] getFields(){
		String[] fields = new String[]{"AUTHCODE","AUTHCODE","000000","ERRORCODE",
								  "ERRORMSG","SIG","PRODUCTNO","LOCATION",
								  "SESSIONKEY","KID","PUBLICEKEY","KEYMOD",
								  "CREDIT","BALANCE","BANKURL","TXNAMOUNT",
								  "AUTHCODE","PARTNERID","ORDERID","PAYTYPE",
								  "CARDNO","TXNPASSWD","PAGEID","CREDITPRICE",
								  "CURRENTVERSION","SYSTEM","SYSVERSION","PHONE",
								  "VERSION","ISOPTIONAL","URL","IMSI","LOGINTOKEN",
								  "CLIENTORDERSEQ","PARTNERNAME","RATING","GOODSNAME",
								  "GOODSCOUNT","PARTNERORDERID","READY","TIPS","FORCEUPGRADE",
								  "TYPE","TITLE","MSG"
								  };
		return fields;
	}
}
