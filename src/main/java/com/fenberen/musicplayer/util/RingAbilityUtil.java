/*
 * Sets songs as the phone, notification or alarm ringtone by passing them to ServiceManager, and
 * reads back the title of the current default sound of each type. The three title getters share
 * the same steps: resolve the actual default URI for a RingtoneManager type, query MediaStore for
 * the title, artist and data columns, and return the first row's title. A private helper lists the
 * titles offered by RingtoneManager for a given type.
 */
package com.fenberen.musicplayer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class RingAbilityUtil {
	
	/**
	 * 
	 * @description 将传入的铃声按指定类型设置
	 * 
	 */
	public static void setByTypeRing(PlayModel playModel, Context activity, int songtype) {
		// The caller chooses the RingtoneManager type; the method passes it on together with a
		// null third argument.
		ServiceManager.getInstance().setDefaultRing(activity, playModel, null, songtype);
	}

	public static void setDefaultRing(PlayModel playModel, Context activity) {
		// Unlike the other setters, this calls setDefaultRingImpl rather than setDefaultRing, and
		// it always uses TYPE_RINGTONE.
		ServiceManager.getInstance().setDefaultRingImpl(activity, playModel, null, RingtoneManager.TYPE_RINGTONE);
	}
	
	public static void setDefaultMsgRing(PlayModel playModel, Context activity) {
		ServiceManager.getInstance().setDefaultRing(activity, playModel, null, RingtoneManager.TYPE_NOTIFICATION);
	}
	
	public static void setDefaultAlarmRing(PlayModel playModel, Context activity) {
		ServiceManager.getInstance().setDefaultRing(activity, playModel, null, RingtoneManager.TYPE_ALARM);
	}
	
	public static String getDefaultMsgRingTittle(Context mContext){
		// Resolves the sound that is currently set for notifications.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);    
        String title = new String();    
        try {    
        	ContentResolver resolver = mContext.getContentResolver();
            String[] cols = new String[] {    
            		MediaStore.Audio.Media.TITLE,
            		MediaStore.Audio.Media.ARTIST,
            		MediaStore.Audio.Media.DATA
            		};
			// Column 0 is TITLE; the artist and data columns are requested but never read.
			Cursor cursor = resolver.query(uri, cols, null, null, null);
			if (cursor != null) {    
			        if (cursor.moveToFirst())    
			        title = cursor.getString(0);    
			        cursor.close();    
			    }
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			// A NullPointerException replaces the title with a fixed message, while a
			// SQLiteException leaves an empty string. No row or a null cursor also gives an empty
			// string.
			title = "无法查询相关铃声";
		}
        return title;
	}
	
	public static String getDefaultAlarmRingTittle(Context mContext){
		// Same lookup as the notification title, but for the alarm sound.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);    
        String title = new String();    
        try {    
        	ContentResolver resolver = mContext.getContentResolver();
            String[] cols = new String[] {    
            		MediaStore.Audio.Media.TITLE,
            		MediaStore.Audio.Media.ARTIST,
            		MediaStore.Audio.Media.DATA
            		};
			Cursor cursor = resolver.query(uri, cols, null, null, null);
			if (cursor != null) {
			        if (cursor.moveToFirst())    
			        title = cursor.getString(0);    
			        cursor.close();    
			    }
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			title = "无法查询相关铃声";
		} 
        return title;
	}
	
	public static String getDefaultPhoneRingTittle(Context mContext){
		// Same lookup for the phone ringtone; here the title assignment is braced, but the steps
		// are identical.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);    
        String title = new String();    
        try {    
        	ContentResolver resolver = mContext.getContentResolver();
            String[] cols = new String[] {    
            		MediaStore.Audio.Media.TITLE,
            		MediaStore.Audio.Media.ARTIST,
            		MediaStore.Audio.Media.DATA
            		};
			Cursor cursor = resolver.query(uri, cols, null, null, null);
			if (cursor != null) {    
			        if (cursor.moveToFirst()){
			        	title = cursor.getString(0); 
			        }
			        cursor.close();    
			    }
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			title = "无法查询相关铃声";
		} 
        return title;
	}
	
	/**
	 * Walks the RingtoneManager cursor for the given type. Both the null check and the added value
	 * read column index 1, since TYPE_RINGTONE equals 1; rows where that column is null are
	 * skipped. An empty cursor gives an empty list.
	 */
	private List<String> getRingtoneTitleList(Context mContext, int ringtoneType){
		List<String> ringNames = new ArrayList<String>();
		RingtoneManager rm = new RingtoneManager(mContext);
		rm.setType(ringtoneType);
		Cursor cursor = rm.getCursor();
		if (cursor.moveToFirst()) {
		do {
			if(cursor.getString(1) != null){
				ringNames.add(cursor
						.getString(RingtoneManager.TYPE_RINGTONE));
			}

		} while (cursor.moveToNext());
		}
		
		return ringNames;
		
	}
}
