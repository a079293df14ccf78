/*
 * Describes a dialog with a message, a title, buttons and an optional mini player block, with
 * Button and MiniPlayer as static nested types.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class DialogElement {
	public String message;
	public String title;

	public Button sureButtonString;

	public List<Button> buttons;
	/**
	 * 是否显示播放窗口，通过mini_player设置
	 */
	public int displayPlayer;
	/**
	 * 播放弹出框
	 */
	public MiniPlayer miniPlayer;

	/**
	 * 0：已订购,1：需要订购，2：点播收费，3：免费，4：已经收藏
	 */
	public int type;

	/**
	 * Kept as a list separate from buttons; nothing here ties the two together.
	 */
	public List<Button> extButtons;

	public static class MiniPlayer {
		public String url;
		public String message;
		public String song;
		public String singer;
	}

	public static class Button {
		/**
		 * 按钮名称
		 */
		public String text;
		/**
		 * 按钮连接，为空代表直接关闭浮动层
		 */
		public String url;
		/**
		 * 按钮图标，为空替换默认图标
		 */
		public String icon;
		/**
		 * 是否是默认按钮
		 */
		public boolean isDefault;
		/**
		 * 按钮颜色
		 */
		public String color;
		/**
		 * 是否可用
		 */
		public boolean useable;
		/**
		 * 按钮文字颜色
		 */
		public String textColor;
	}
}
