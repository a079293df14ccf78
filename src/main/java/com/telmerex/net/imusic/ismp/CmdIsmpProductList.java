/*
 * Describes the "ismp_product_list" command, whose Request adds nothing to RequestHeader and whose
 * Response lists IsmpProduct entries in result.
 */
package com.telmerex.net.imusic.ismp;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

public class CmdIsmpProductList {
	// 命令ID
	public final static String cmdId = "ismp_product_list";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {

	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public List<IsmpProduct> result;
	}
}
