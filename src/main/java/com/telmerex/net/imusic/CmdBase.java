package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;

/**
 * 命令的基类：命令号、请求和响应由子类给出
 */
public abstract class CmdBase {

	public abstract String getCmdId();

	public abstract JSONAble getRequest();

	public abstract JSONAble getResponse();
}
