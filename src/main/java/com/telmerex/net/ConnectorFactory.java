package com.telmerex.net;

/**
 * 为命令选择连接器。所有命令都经HttpConnector发送。
 */
public class ConnectorFactory {

	private static ConnectorFactory instance;

	private final IConnector httpConnector = new HttpConnector();

	public static synchronized ConnectorFactory getInstance() {
		if (instance == null) {
			instance = new ConnectorFactory();
		}
		return instance;
	}

	public IConnector getConnector(ICommand cmd) {
		return httpConnector;
	}
}
