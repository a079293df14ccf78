package com.telmerex.net.imusic;

/**
 * 0.1.15 APP评论接口 API统计接口 接口标识:send_app_comment 接口描述: 说明: 点赞直接调用赞资源评论接口
 * 
 */
public class CmdSendAppComment {
	/**
	 * A numeric command code is used here instead of a cmdId string.
	 */
	public static final int CMD = 15;

	public int cacheTimeOut = 6000;
	public CmdSendAppComment.Request request = new Request();
	/**
	 * Left null until a reply is assigned.
	 */
	public CmdSendAppComment.Response response;

	/**
	 * 0.1.15 APP评论请求
	 */
	public static class Request {
		/**
		 * 公共请求
		 */
		public RequestHeader reqHeader = new RequestHeader();

		/**
		 * 评论内容
		 */
		public String content;

		/**
		 * 评论的评分（1-5表示星级）
		 */
		public Byte score;

		/**
		 * 资源类型 上报当前页面PAGE_ID即可
		 */
		public Long resId;

		/**
		 * 所属资源ID 默认为0
		 */
		public long parentId;
	}

	/**
	 * 0.1.15 APP评论响应
	 */
	public static class Response {
		public ResponseHeader resHeader;

	}
}
