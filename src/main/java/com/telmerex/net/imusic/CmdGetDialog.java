package com.telmerex.net.imusic;

import com.telmerex.net.NetworkHandler;
import com.telmerex.net.imusic.element.DialogElement;

/**
 * 请求对话框数据：地址是服务器在对话框按钮中下发的完整url（httpUrl）。
 * 用普通Handler接收时，成功的消息是CmdGetDialogFinish，obj为本命令。
 */
public class CmdGetDialog {

	public static final int CmdGetDialogFinish = NetworkHandler.MSG_END;

	public String httpUrl;

	public Response response = new Response();

	public static class Response extends ResponseHeader {
		/**
		 * 0表示成功，此时dialogElement为要显示的对话框
		 */
		public int status;

		public DialogElement dialogElement;
	}
}
