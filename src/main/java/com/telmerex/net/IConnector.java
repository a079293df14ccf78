package com.telmerex.net;

/**
 * 连接器：发送命令并把结果写回命令
 */
public interface IConnector {

	public ICommand connector(ICommand cmd);
}
