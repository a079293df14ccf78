/*
 * Stores pushed notifications in a table and offers two static queries through DefaultDAO. The
 * first returns all rows with kind above 0, newest id first, with the kind 8 rows moved to the
 * front. The second returns only the kind 8 rows.
 */
package com.telmerex.imusic.model;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table
public class Notification {
	@Column(autoincrement = true)
	public int id;
	@Column
	public String expireDate;
	@Column
	public String message;
	@Column
	public String resName;
	@Column
	public String url;
	@Column
	public boolean isRead;
	@Column
	public int kind;
	@Column
	public int notificationId;
	@Column
	public int type;
	@Column
	public long resID;
	
	/**
	 * 获取所有Notification kind>0
	 * 
	 * @param context
	 * @return
	 */
	public static List<Notification> getAllNotification(Context context) {
		// This empty list is replaced by the query result on the next step.
		List<Notification> allMessage = new ArrayList<Notification>();
		DefaultDAO dao = new DefaultDAO(context);
		allMessage = dao.queryToModel(Notification.class, true,
				"kind>0", null,"id desc");
		List<Notification> tmepNotificationList = new ArrayList<Notification>();
		// Takes every kind 8 row out and puts them back at index 0, keeping their id-descending
		// order among themselves. For example, ids 5 (kind 1), 4 (kind 8), 3 (kind 2), 2 (kind 8)
		// come out as 4, 2, 5, 3.
		for (Iterator<Notification> it = allMessage.iterator(); it.hasNext();) {
			Notification everyMessage = it.next();
			if (everyMessage.kind == 8) {
				it.remove();
				tmepNotificationList.add(everyMessage);
			}
		}
		if(!tmepNotificationList.isEmpty()){
			allMessage.addAll(0, tmepNotificationList);
		}
		
		return allMessage;
	}
	/**
	 * 获取每日推送的消息 目前暂定为kind=8
	 * @param context
	 * @return
	 */
	public static List<Notification> getDayNotification(Context context){
		List<Notification> tmpList=new ArrayList<Notification>();
		DefaultDAO dao = new DefaultDAO(context);
		// The kind is bound through the placeholder as the string "8", and rows come back with ids
		// descending.
		tmpList = dao.queryToModel(Notification.class, true,
				"kind=?", new String[]{"8"},"id desc");
		return tmpList;
	}

	@Override
	public String toString() {
		return "Notification [expireDate=" + expireDate + ", message="
				+ message + ", resName=" + resName + ", url=" + url
				+ ", isRead=" + isRead + ", kind=" + kind + ", notificationId="
				+ notificationId + ", type=" + type + ", resID=" + resID
				+ ", id=" + id + "]";
	}

}
