package com.telmerex.net;

import android.content.Context;

import com.telmerex.net.imusic.CmdUserAuthorize;

/**
 * 用户鉴权服务。实现类的类名配置在NetConfig的"user_authorize_service"中，
 * NetworkManager在发送第一个命令前用它完成user_authorize。
 */
public abstract class IUserAuthorizeService {

	/**
	 * 生成user_authorize请求
	 */
	public abstract CmdUserAuthorize getCmdUserAuthorise(Context context);

	/**
	 * 处理user_authorize的返回结果
	 */
	public abstract void parserCmdUserAuthorize(Context context, CmdUserAuthorize cmd);
}
