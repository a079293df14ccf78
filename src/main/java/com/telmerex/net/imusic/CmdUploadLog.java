/*
 * Identifies the call by the int CMD instead of a cmdId string. Its Request holds a RequestHeader
 * as a field rather than extending it.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 开放平台检测发送日志接口
 * 
 */
public class CmdUploadLog {

	/**
	 * Unlike most commands here, this is an int code, not a string id.
	 */
	public static final int CMD = 11;

	public int cacheTimeOut = 6000;
	public CmdUploadLog.Request request = new Request();
	/**
	 * This field starts as null, so the Response and its resHeader exist only after something
	 * assigns them.
	 */
	public CmdUploadLog.Response response;

	/**
	 * 1.5.11. 提交日志接口请求
	 */
	public static class Request {
		/**
		 * 公共请求
		 */
		public RequestHeader reqHeader = new RequestHeader();

		/**
		 * 相对导入日志时间戳，num 的前半部分为key，后半部分为value。示例：1333194374；key=1333194374。
		 */
		public List<String> log;

		/**
		 * 日志数量。为了防止网络或其它问题导致部分日志丢失，进而影响压测数据，所以在日志里带上日志的数量，
		 * 如果服务端检测到接收到的实际数量跟这个数量对应不上，则可以在提示日志里看出问题。
		 */
		public Integer logNum;
	}

	/**
	 * 1.5.11. 提交日志接口响应
	 */
	public static class Response {
		public ResponseHeader resHeader;

	}
}
