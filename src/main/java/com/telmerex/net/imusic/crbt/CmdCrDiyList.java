/*
 * Models the cr_diy_list command: the request carries only the inherited header fields, and the
 * response returns a list of DiyRing entries.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.DiyRing;

import java.util.List;

/**
 * 功能: DIY彩铃清单 <br>
 * 
 */
public class CmdCrDiyList {
	public static final String	cmdId	= "cr_diy_list";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
		public List<DiyRing>	list;
	}
}
