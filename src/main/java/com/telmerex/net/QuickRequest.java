package com.telmerex.net;

/**
 * QuickResponseListener收到的请求：发送的命令对象
 */
public class QuickRequest {

	public final Object cmdObj;

	public QuickRequest(Object cmdObj) {
		this.cmdObj = cmdObj;
	}
}
