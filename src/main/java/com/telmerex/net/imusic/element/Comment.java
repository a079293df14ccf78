package com.telmerex.net.imusic.element;

/**
 * A plain holder with no JSON methods; parent nests a full Comment, so replies can chain.
 */
public class Comment {
	/**
	 * 评论ID
	 */
	public long id;
	/**
	 * 评论者ID
	 */
	public long loginAccountId;

	public long userId;
	/**
	 * 父评论
	 */
	public Comment parent;

	/**
	 * 评论赞的数量
	 */
	public long commentUpCount;

	/**
	 * 评论创建时间
	 */
	public String createdDate;
	/**
	 * 用户名$省份
	 */
	public String user;

	/**
	 * 评论内容
	 */
	public String content;
	/**
	 * 用户头像
	 */
	public String headImage;
	/**
	 * 是否可以回复
	 */
	public Integer canReply;
	/**
	 * 是否可以赞
	 */
	public Integer canUp;
	/***
	 * 省份
	 */
	public String province;

	public String source;

}
