package com.telmerex.net;

import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器请求接口
 * 
 */
public interface ICommand {

	/**
	 * 获取命令ID
	 * 
	 * @return 命令ID
	 */
	public String getCmdId();

	/**
	 * 获取连接方式
	 * 
	 * @return 连接方式POST或GET
	 */
	public String getConnectorType();

	/**
	 * 获取服务器的地址
	 * 
	 * @return 服务器URL地址
	 */
	public String getHttpUrl();

	/**
	 * 获取请求数据
	 * 
	 * @return 请求数据
	 */
	public Map<String, Object> getReqData() throws Exception;

	/**
	 * 获取GET请求参数
	 * 
	 * @return 请求参数
	 */
	public String getGETReqParams() throws Exception;

	/**
	 * 设置结果数据
	 * 
	 * @param resultData 结果数据
	 */
	public void setResResult(String resultData) throws Exception;

	/**
	 * 设置结果数据
	 * 
	 * @param jsonResult 结果数据
	 */
	public void setResResult(JSONObject jsonResult) throws Exception;

	/**
	 * 获取结果数据
	 * 
	 * @return 结果数据
	 */
	public String getResData();

	/**
	 * 取得命令标记。通过此标记识别命令。
	 * 
	 * @return 命令标记
	 */
	public String getMarkID();

	/**
	 * 追加请求参数
	 * 
	 * @param paramName
	 *            参数名
	 * @param paramValue
	 *            参数值
	 */
	public void appendReqParams(String paramName, Object paramValue);

	/**
	 * 获取服务器状态（错误码）
	 * 
	 * @return 错误码
	 */
	public String getResCode();

	/**
	 * 获取服务器状态信息
	 * 
	 * @return 状态信息
	 */
	public String getResInfo();

	/**
	 * 是否有错误
	 * 
	 * @return 是否有错误
	 */
	public boolean isError();

	/**
	 * 服务器网络请求状态
	 * 
	 * @param errCode
	 *            错误码
	 * @param errInfo
	 *            错误信息
	 */
	public void setNetworkState(String errCode, String errInfo);
}
