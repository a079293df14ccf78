/*
 * Models the cr_modify_password command: the request carries the old and new password strings, and
 * the response declares no fields of its own.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃修改密码 <br>
 * 
 */
public class CmdCrModifyPassword {
	public static final String	cmdId	= "cr_modify_password";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		/**
		 * 新密码
		 */
		public String	newPassword;
		/**
		 * 旧密码
		 */
		public String	oldPassword;
	}

	public static class Response extends ResponseHeader {
		
	}
}
