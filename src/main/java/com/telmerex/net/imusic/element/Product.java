/*
 * Plain holder for a product offered for gifting, ordering or purchase, with its price, type,
 * texts and dialog buttons; it has no JSON conversion of its own.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

/**
 * 赠送、订购、购买 等产品信息
 */
public class Product {
	/**
	 * 产品id
	 */
	public String id;
	
	public int price;
	
	public int type;
	
	/**
	 * 详细描述
	 */
	public String desc;
	
	/**
	 * 图片
	 */
	public String pictrue;
	
	/**
	 * 验证码
	 */
	public String message;
	
	public String info;
	
	/**
	 * 标题
	 */
	public String title;
	
	public String name;
	
	public int isSubscribe;
	
	/**
	 * 是否畅听版
	 */
	public int displayPlayer;
	
	public int priceType;
	
	/**
	 * 免流量版套餐的流量大小
	 */
	public String freeFlowrate;
	
	/**
	 * 按钮，获取验证码等
	 */
	public List<DialogElement.Button> buttons;
	
	/**
	 * 赠送时扩展的按钮，谁可以赠送
	 */
	public List<DialogElement.Button> extButtons;
}
