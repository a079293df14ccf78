package com.telmerex.net.imusic.element;

/**
 * 高品音质设置
 */
public class BitConfig {
	/**
	 * 音乐的bitRate
	 */
	public Integer bitRate;
	/**
	 * 能否使用
	 */
	public Integer needSubscribe;
	/**
	 * 0,资源列表不显示，1资源列表显示
	 */
	public Integer display;
	/**
	 * 订购回调信息
	 */
	public DialogElement dialog;

}
