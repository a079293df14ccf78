/*
 * Holds an MV's title, singer and picture plus a list of URL and type pairs.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class MVInfo {

	public List<MvUrlList> mv_url_list;
	public String title;
	public String singer_name;
	public String pic_url;

	public class MvUrlList{
		public String mv_url;
		public int type;
	}
}
