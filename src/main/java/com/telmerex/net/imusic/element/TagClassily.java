/*
 * One tag of a radio tag group, with all of its values kept as strings.
 */
package com.telmerex.net.imusic.element;

public class TagClassily {
	public String resid;
	public String tag_id;
	public String tag_name;
	public String pic_url;
	public String quantity;
}
