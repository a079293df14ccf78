/*
 * Pairs the "send_song_error_info" command id with request and response objects created up front.
 * The request reports an error type and description, a resource id, and song and singer names.
 */
package com.telmerex.net.imusic;

/**
 * 2.14. 提交报错信息接口
 * 
 */
public class CmdSendSongErrorInfo {
	public static final String cmdId = "send_song_error_info";
	public CmdSendSongErrorInfo.Request request=new Request();
	public CmdSendSongErrorInfo.Response response=new Response();

	/**
	 * 1：音频错误; 2：歌词错误，3：图片错误
	 */
	public static final int ERROR_TYPE_AUDIO = 1;
	public static final int ERROR_TYPE_LRC = 2;
	public static final int ERROR_TYPE_PIC = 3;
	
	public static class Request extends RequestHeader
	{
		/**
		 * <b>取值:</b>
		 * 
		 * 1：音频错误
		 * 
		 * 2：歌词错误
		 * 
		 * 3：图片错误
		 */
		public String errorType;
		/**
		 * <b>取值:</b>用以用户标识错误的描述信息
		 */
		public String errorDesc;
		/**
		 * <b>取值:</b> SongId可能是音频ID也可能是歌词ID或图片ID
		 */
		public long resId;
		
		/**
		 * 歌名
		 */
		public String song;
		/**
		 * 歌手名。
		 */
		public String singer;
	}
	public static class Response extends ResponseHeader
	{
		
	}
}
