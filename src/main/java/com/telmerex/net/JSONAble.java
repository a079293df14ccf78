package com.telmerex.net;

import org.json.JSONObject;

/**
 * 可与JSON互相转换的对象
 */
public interface JSONAble {

	/**
	 * 把对象写入json（为null时新建），返回写入后的json
	 */
	public JSONObject toJSON(JSONObject json);

	/**
	 * 从json读取对象的字段
	 */
	public void fromJSON(JSONObject json);
}
