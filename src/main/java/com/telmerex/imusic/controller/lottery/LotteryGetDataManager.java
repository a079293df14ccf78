/*
 * Shared helper that fetches lottery activity data. Each call starts a new thread and hands a
 * command to NetworkManager. Results return as Messages on the caller's Handler: list success uses
 * what 0 with the command, list failure what 1 with the error text, and detail success what 1 with
 * the Active.
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetActiveInfo;
import com.telmerex.net.imusic.CmdGetActiveList;
import com.telmerex.net.imusic.element.Active;

import java.util.ArrayList;
import java.util.List;

public class LotteryGetDataManager {

	private static LotteryGetDataManager instance;
	private List<Active> activeList;
	private List<Active> advertise;
	
	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static LotteryGetDataManager getIntance() {
		if(instance == null) {
			instance = new LotteryGetDataManager();
		}
		return instance;
	}
	
	public void getActiveList(final Context context, final long resId, final Handler handler) {
		new Thread() {
			
			@Override
			public void run() {
				// Both lists are reset to empty before each request, then replaced by the response
				// lists on success.
				activeList = new ArrayList<Active>();
				advertise = new ArrayList<Active>();
				
				final CmdGetActiveList cmdGetActiveList = new CmdGetActiveList();
				cmdGetActiveList.request.resId = resId;
				NetworkManager.getInstance().connector(context, cmdGetActiveList, new QuietHandler(context) {
					
					@Override
					protected void networkEnd(final Object cmdObj) {
						if(cmdObj instanceof CmdGetActiveList) {
							final CmdGetActiveList cmd = (CmdGetActiveList) cmdObj;
							activeList = cmd.response.activeList;
							advertise = cmd.response.advertiseList;
							
							
							// obtainMessage binds the message to the caller's handler, so the
							// result is handled on that handler's thread.
							final Message msg0 = handler.obtainMessage(0, cmd);
							msg0.sendToTarget();
						}
					}
					
					@Override
					protected void networkError(final Object cmdObj, final String resCode, final String resInfo) {
						final Message msg1 = handler.obtainMessage(1, resInfo);
                        msg1.sendToTarget();
					}
				});
			}
		}.start();
	}
	
	public void getActiveDetail(final Context context, final long resId, final Handler handler) {
		new Thread() {
			
			@Override
			public void run() {
				
				final CmdGetActiveInfo cmdGetActiveInfo = new CmdGetActiveInfo();
				cmdGetActiveInfo.request.resId = resId;
				
				// Only networkEnd is overridden here, so this method posts to the handler only on
				// a successful CmdGetActiveInfo response.
				NetworkManager.getInstance().connector(context, cmdGetActiveInfo, new QuietHandler(context) {
					
					@Override
					protected void networkEnd(Object cmdObj) {
						if(cmdObj instanceof CmdGetActiveInfo) {
							final CmdGetActiveInfo cmd = (CmdGetActiveInfo) cmdObj;
							Active active = new Active() ;
							active = cmd.response.active;
							final Message msg = handler.obtainMessage(1, active);
							msg.sendToTarget();
						}
					}
				});
			}
		}.start();
	}
	
	
	
	
	
}
