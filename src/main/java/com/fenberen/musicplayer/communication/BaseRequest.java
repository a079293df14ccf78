/*
 * Base for request parameter objects; each instance copies the current Constants.PORTAL when it is
 * created.
 */
package com.fenberen.musicplayer.communication;

import com.fenberen.musicplayer.common.Constants;

/**请求参数父类*/
public class BaseRequest {
	public String portal = Constants.PORTAL;//门户id
	
}
