package com.telmerex.imusic.controller.base;

/**
 *  本地歌曲变化监听器
 *  当本地歌曲变化时，此接口的实例将被调用
 *   
 */
public interface ILocalSongCountChangeListener {
	
	/**
	 * 当本地歌曲变化时将调用此方法
	 * @param count 当前本地歌曲数
	 */
	void onSongCountChange(int count);
}
