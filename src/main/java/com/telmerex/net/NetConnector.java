/*
 * Asks ConnectorFactory for the connector that matches a command and returns the command object
 * that connector hands back.
 */
package com.telmerex.net;

/**
 * 根据cmdid获取， 相应的连接器，
 */
public class NetConnector {
    public ICommand connector(ICommand cmd) {
        String CCC = cmd.getCmdId() + "_" + cmd.getMarkID();
        IConnector connector = ConnectorFactory.getInstance().getConnector(cmd);
        cmd = connector.connector(cmd);
        return cmd;
    }
}
