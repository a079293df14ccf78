/*
 * Base class for players that keeps the current Status and reports events through Android
 * Handlers. A status change is sent to every registered listener handler as a message whose what
 * field is the status ordinal. sendPlayerMsg sends a HandlerMsgCode event to a single player
 * handler. The listener list is static, so handlers registered through any instance receive status
 * changes from every instance.
 */
package com.telmerex.music.imp;

import android.os.Handler;

import com.telmerex.music.IPlayer;
import com.telmerex.music.Status;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerBase implements IPlayer {

	public final class HandlerMsgCode {
		public static final int ERROR = 0;
		public static final int PLAY_END = 1;
		public static final int SEEK_COMPLETE = 2;
		public static final int STATUS_ERROR = 3;
		public static final int SET_DATASOURCE_END = 4;
		public static final int PREPARED_END = 5;

		private HandlerMsgCode() {
		}
	}

	private static final List<Handler> playerStatusChangeHandlerList;
	static {
		playerStatusChangeHandlerList = new ArrayList<Handler>();
	}

	private Handler playerHandler;

	private Status playerStatus;

	public PlayerBase() {
		playerStatus = Status.idle;
	}

	public Status getPlayerStatus() {
		return playerStatus;
	}

	public void registerPlayerStatusChangeHandler(Handler handler) {
		// Ignores null and duplicates, so a handler gets each status change only once.
		if (handler != null && !playerStatusChangeHandlerList.contains(handler)) {
			playerStatusChangeHandlerList.add(handler);
		}
	}

	public void sendPlayerMsg(int msgCode , Object obj) {
		if(playerHandler != null){
			playerHandler.obtainMessage(msgCode, obj).sendToTarget();
		}
	}

	public void setPlayerHandler(Handler playerHandler) {
		// A null argument is ignored, so the handler set earlier is kept.
		if (playerHandler != null) {
			this.playerHandler = playerHandler;
		}
	}

	public void setPlayerStatus(Status playerStatus) {
		// Setting the current status again sends no message.
		if (this.playerStatus != playerStatus) {
			this.playerStatus = playerStatus;
			System.out.println("playerStatus:" + playerStatus);
			for (Handler handler : playerStatusChangeHandlerList) {
				// Receivers must compare msg.what with the Status ordinal, because no object is
				// attached.
				handler.obtainMessage(playerStatus.ordinal()).sendToTarget();
			}
		}
	}

	public void unregisterPlayerStatusChangeHandler(Handler handler) {
		if (playerStatusChangeHandlerList.contains(handler)) {
			playerStatusChangeHandlerList.remove(handler);
		}
	}
}
