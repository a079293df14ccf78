/*
 * Creates players wrapped in a dynamic proxy that checks each IPlayer call against the wrapped
 * player's current Status. getPlayer builds a MusicPlayer or a MusicExoPlayer for a matching type
 * string and records that type in the shared static playType; any other type returns null and
 * leaves playType as it was. Through the proxy, a call runs only if Status.allowable accepts its
 * method name, and on success PlayerStatusChange maps the name to the player's next status.
 * Refused calls send message 3 and failing calls send message 0, each with the method name, and
 * both return a default value.
 */
package com.telmerex.music;

import android.content.Context;

import com.telmerex.music.imp.MusicExoPlayer;
import com.telmerex.music.imp.MusicPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class PlayerManager {

	/**
	 * Shared static state that holds the type of the most recently created player, whichever
	 * instance asks.
	 */
	public static String playType="MEDIA_PLAYER";
	
	public static final String MEDIA_PLAYER="MEDIA_PLAYER";
	public static final String MusicExoPlayer="MusicExoPlayer";

	public static IPlayer getPlayer(Context context, String type) {
		IPlayer mediaPlayer = null;
		if(MEDIA_PLAYER.equals(type)){
			MusicPlayer mp=new MusicPlayer(context);
			mediaPlayer=createProxy(mp);
			playType=MEDIA_PLAYER;
		}else if(MusicExoPlayer.equals(type)){

			MusicExoPlayer mExoPlay = new MusicExoPlayer(context);
			mediaPlayer = createProxy(mExoPlay);
			playType=MusicExoPlayer;

		}
		return mediaPlayer;
	}
	public static String getPlayerType(){
		return playType;
	}
	public static IPlayer createProxy(IPlayer obj) {
		IPlayer ret;
		ret = (IPlayer) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
				new Class[] { IPlayer.class }, new PlayerInvocation(obj));
		return ret;
	}
	
	private static class PlayerInvocation implements InvocationHandler {
		
		private final IPlayer iPlayer;

		public PlayerInvocation(IPlayer iPlayer) {
			this.iPlayer = iPlayer;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object invoke = null;
			try {
				Class<?> class1 = method.getReturnType();
				// Sets the default result first, so a refused or failing call returns 0, 0.0f or
				// false, because a null returned by a proxy for a primitive return type would
				// throw on unboxing.
				if (class1 == Integer.class || class1 == Integer.TYPE) { 
					invoke = 0;
				} else if (class1 == Float.class || 
						class1 == Float.TYPE) {
					invoke = 0.0f;
				} else if (class1 == Boolean.class || 
						class1 == Boolean.TYPE) {
					invoke = false;
				}
				
				if (allowable(iPlayer,method.getName())) {
					invoke = method.invoke(iPlayer, args);
					// The status changes only after the call returns normally; a successful
					// start() moves the player to started, while getDuration() has no entry and
					// leaves it unchanged.
					Status playerStatus = PlayerStatusChange.getPlayerStatus(method.getName());
					if(playerStatus != null){
						iPlayer.setPlayerStatus(playerStatus);
					}
				} else {
					// 当前状态下不允许的操作
					iPlayer.sendPlayerMsg(3, method.getName());
				}
			} catch (Exception e) {
				// Any exception, including one thrown by the target method, is reported here and
				// leaves the status unchanged.
				iPlayer.sendPlayerMsg(0, method.getName());
				e.printStackTrace();
			}
			return invoke;
		}
	}
	
	private static class PlayerStatusChange {
		
		private final static HashMap<String, Status> statusMap = new HashMap<String, Status>();
		
		static {
			statusMap.put("pause", Status.paused);
			statusMap.put("prepare", Status.prepared);
			statusMap.put("prepareAsync", Status.preparing);
			statusMap.put("release", Status.end);
			statusMap.put("reset", Status.idle);
			statusMap.put("setDataSource", Status.initialized);
			statusMap.put("start", Status.started);
			statusMap.put("stop", Status.stopped);
		}
		
		public static Status getPlayerStatus(String methodName) {
			Status playerStatus = null;
			if(statusMap.containsKey(methodName)){
				playerStatus = statusMap.get(methodName);
			}
			return playerStatus;
		}
	}
	
	/**
	 * A null player is never allowed.
	 */
	public static boolean allowable(IPlayer player,String mothedName){
		if(player != null && player.getPlayerStatus().allowable(mothedName)){
			return true;
		}
		return false;
	}
	
	private PlayerManager(){}
}
