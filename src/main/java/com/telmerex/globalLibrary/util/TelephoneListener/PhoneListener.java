/*
 * Base for call-state listeners: a subclass subscribes to a telephony source in regist and stops
 * in unregist. It reports each state through sendHandlerMsg, which posts a Message whose what is
 * TYPE_RINGING, TYPE_OFFHOOK or TYPE_IDLE to the handler set earlier. When no handler is set,
 * state changes are dropped.
 */
package com.telmerex.globalLibrary.util.TelephoneListener;

import android.content.Context;
import android.os.Handler;

public abstract class PhoneListener {
	//响玲
	public static final int TYPE_RINGING = 0;
	//接听
	public static final int TYPE_OFFHOOK = 1;
	//挂断
	public static final int TYPE_IDLE = 2;
	
	private Handler mHandler;
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	public void sendHandlerMsg(int type){
		if(mHandler != null){
			//what为接听的类型，按接听挂断的顺序如下
			//PhoneListener.TYPE_RINGING = 0;....
			mHandler.obtainMessage(type).sendToTarget();
		}
	}
	/**注册多网监听器
	 * @param context
	 */
	public abstract void regist(Context context);
	/**反注册多网监听器
	 * @param context
	 */
	public abstract void unregist(Context context);
}
