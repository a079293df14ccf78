/*
 * Base class for a synchroniser of one resource type. Subclasses name the class they handle, list
 * the resources to sync and sync one with syncRes. Listeners added through addSyncListener hear of
 * each finished sync when the subclass calls notifySyncDidFinished.
 */
package com.telmerex.imusic.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ISynchronizer<T> {

	private List<SyncListener> listeners;
	public Context context;
	
	
	public static interface SyncListener{
		public void didFinished(ISynchronizer receiver,Object res);
	}
	
	
	
	/**
	 * A null listener is ignored, and so is a listener that is already in the list; the list is
	 * created on first add.
	 */
	public void addSyncListener(SyncListener l)
	{
		if(l != null)
		{
			if(this.listeners == null)
			{
				this.listeners = new ArrayList<SyncListener>();
			}
			
			if(!this.listeners.contains(l))
			{
				this.listeners.add(l);
			}
		}
	}
	
	public void notifySyncDidFinished(Object res)
	{
		if(this.listeners != null && this.listeners.size() > 0)
		{
			// Listeners are told in the order they were added, on the thread that calls
			// notifySyncDidFinished.
			for(SyncListener listener : listeners)
			{
				listener.didFinished(this, res);
			}
		}
	}
	
	
	
	public ISynchronizer(Context c){
		this.context = c;
	}
	
	/**
	 * 获取处理的资源的类名
	 * @return
	 */
	public abstract Class<T> getSyncResType();
	
	public abstract void syncRes(T res);
	
	
	/**
	 * 获取该同步管理器管理的配置项
	 * @return
	 */
	public abstract List<T> getAllSyncResList();
}
