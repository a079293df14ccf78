/*
 * Public-field record whose fields are all Strings except isPay, which starts false; it has no
 * logic.
 */
package com.fenberen.musicplayer.model;

public class PayRecord {	

	public String productId;
	public String orderNo;		
	public String productName;		
	public String singerName;		
	public String mobile;		
	public String orderTime;	
	public String orderType;	
	public String productType;	
	public String orderNoType;	
	
	public String updateTime;
	
	public boolean isPay = false;
}
