package com.telmerex.imusic.controller.base;

/**
  * 更多按钮对应对弹出菜单栏点击监听器
 *
 */
public interface OnMenuItemClickListener {
	
	/***
	 * 菜单选中是将被调用
	 * @param menu 菜单条目实体 可通过getValue()返回的对象强制转换为相应类型的对象
	 */
	void onItemClick(MenuDataItem menu);
	
	/**
	 * 菜单关闭时的回调
	 */
	void onCancel();
}
