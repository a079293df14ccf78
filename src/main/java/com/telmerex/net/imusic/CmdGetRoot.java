/*
 * Describes a root command that uses an int CMD code and holds its header objects as fields, where
 * every other Request and Response shown here extends them. The request wraps a new RequestHeader.
 * The response holds resource and search-kind lists with their counts, plus update and account
 * strings.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ResInfo;
import com.telmerex.net.imusic.element.SearchKind;

import java.util.List;

public class CmdGetRoot {

	public static final int CMD = 1;

	public Request request = new Request();

	/**
	 * Not initialised, so it stays null until it is assigned.
	 */
	public Response response;

	public static class Request {

		public RequestHeader reqHeader = new RequestHeader();

	}

	public static class Response {

		public ResponseHeader resHeader;

		public short resNum;

		public List<ResInfo> resList;

		public short searchKindNum;

		public List<SearchKind> searchKindList;

		public byte updateStatus;

		public String updateInfo;

		public String updateUrl;

		public String updateVer;

		public String crbtStatus;

		public String mdn;

		public String notice;

		public String openCrbtInfo;
	}

	public int cacheTimeOut = 6000;

}
