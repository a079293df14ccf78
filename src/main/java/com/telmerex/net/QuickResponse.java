package com.telmerex.net;

/**
 * QuickResponseListener收到的结果：已填好response的命令对象
 */
public class QuickResponse {

	public final Object cmdObj;

	public QuickResponse(Object cmdObj) {
		this.cmdObj = cmdObj;
	}
}
