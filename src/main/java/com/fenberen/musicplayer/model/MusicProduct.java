/*
 * Bean of private snake_case fields, each with a get/set pair named after it; setters take
 * camelCase parameters and assign them without checks. Product and resource ids are long while
 * content id, business type, member type and price are int, and invalid_time is kept as a String.
 */
package com.fenberen.musicplayer.model;

public class MusicProduct {

	private int content_id;

	/**
	 * Declared long, so values beyond the int range fit here, which content_id cannot hold.
	 */
	private long product_id;

	private long resource_id;

	private int biz_type;

	private int member_type;

	private int price;

	private String invalid_time;

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int contentId) {
		content_id = contentId;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long productId) {
		product_id = productId;
	}

	public long getResource_id() {
		return resource_id;
	}

	public void setResource_id(long resourceId) {
		resource_id = resourceId;
	}

	public int getBiz_type() {
		return biz_type;
	}

	public void setBiz_type(int bizType) {
		biz_type = bizType;
	}

	public int getMember_type() {
		return member_type;
	}

	public void setMember_type(int memberType) {
		member_type = memberType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getInvalid_time() {
		return invalid_time;
	}

	public void setInvalid_time(String invalidTime) {
		invalid_time = invalidTime;
	}
}
