package com.fenberen.musicplayer.communication;

/**
 * post提交返回接口
 */
public interface OnHttpPostListener {

	/**
	 * HTTP响应内容
	 * 
	 * @param cmd
	 *            命令
	 * @param statusCode
	 *            HTTP状态码
	 * @param responseContent
	 *            响应内容
	 */
	public void onHttpRespondContent(int cmd, int statusCode,
			String responseContent);

	/**
	 * HTTP操作抛出异常
	 * 
	 * @param cmd
	 *            命令
	 * @param ex
	 *            异常
	 */
	public void onException(int cmd, Exception ex);
}
