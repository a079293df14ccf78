/*
 * Pairs the "send_res_comment" command id with request and response objects created up front. The
 * request sends comment text and identifies the target resource. The response implements JSONAble
 * and carries back one ResBase.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 2.8. 资源评论接口
 * 
 */
public class CmdSendResComment {
	public static final String cmdId = "send_res_comment";
	public CmdSendResComment.Request request=new Request();
	public CmdSendResComment.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public String content;
		public Long resId;
		public Integer resType;
		public long parentId;
	}
	public static class Response extends ResponseHeader implements JSONAble
	{
		public ResBase resObject;

		@Override
		public JSONObject toJSON(JSONObject json) {
			if(json==null) json=new JSONObject();
			// Only header fields are written, and resObject is not, so a toJSON then fromJSON
			// round trip loses it.
			return headerToJSON(json);
		}

		@Override
		public void fromJSON(JSONObject json) {
			if(json==null) return;
			headerFromJSON(json);
			JSONObject jresObject= JSONUtil.getJSONObject(json, "resObject");
			// After the header, the resObject node is turned into an element by
			// ResBase.getResFromJSON.
			resObject=ResBase.getResFromJSON(jresObject);
		}
	}
}
