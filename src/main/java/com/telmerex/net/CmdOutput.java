package com.telmerex.net;

/**
 * 命令失败时的状态码和说明
 */
public class CmdOutput {

	public final String resCode;
	public final String resInfo;

	public CmdOutput(String resCode, String resInfo) {
		this.resCode = resCode;
		this.resInfo = resInfo;
	}
}
