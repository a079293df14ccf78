/*
 * Song list summary with its user; User is an inner class, so creating one needs a SongForm
 * instance.
 */
package com.telmerex.net.imusic.element;

public class SongForm {
	public String songlistname;
	public String songlistdes;
	public String pic_url;
	public int resid;
	public int listen_count;
	public int favorite_count;
	public User user;
	
	public class User{
		public String nick_name;
		public String pic_url;
		public int userid;
	}
}
