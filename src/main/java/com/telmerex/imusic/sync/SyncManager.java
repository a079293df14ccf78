/*
 * Queues resources and syncs them one at a time on a background HandlerThread, sending each to the
 * ISynchronizer registered for its exact runtime class. Callers must call initialize before
 * getInstance and register synchronizers, then enqueue with addToSyncList or autoSyncByType. Both
 * of these end in notifySyncTrigger, which makes sure a SyncHandler exists and sends it MSG_SYNC.
 * The handler takes the head of the queue, calls syncRes, and moves on when the synchronizer's
 * listener reports completion or a timeout fires. readyArray and syncHandlers are shared between
 * caller threads and the handler thread, and are changed only inside blocks synchronized on
 * themselves.
 */
package com.telmerex.imusic.sync;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.telmerex.imusic.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncManager {
	/**
	 * context
	 */
	public Context content=null;

	/**
	 * 以object的类名为key保存各自的ISynchronizer对象
	 */
	public HashMap<Class,ISynchronizer> syncByType = new HashMap<Class,ISynchronizer>();
	/**
	 * 以object的类名为key保存待调用的synchronizer.sync(obj)资源列表
	 */
	public HashMap<Class,List> syncTaskList = new HashMap<Class,List>();
	/**
	 * 待同步的object管理器
	 */
	public final List<Object> readyArray = new ArrayList<Object>();
	/**
	 * 同步任务
	 */
	public final List<SyncHandler> syncHandlers = new ArrayList<SyncHandler>();
	/**
	 * 同步任务最大数量
	 */
	public int syncTaskMaxCount = 2;
	
	/**
	 * sync thread
	 */
	private HandlerThread mThread;
	
	/**
	 * 单例
	 */
	private static SyncManager _instance;
	/**
	 * 初始化
	 * @param c
	 */
	public static void initialize(Context c){
		// Each call builds a new instance, so synchronizers and queued items from an earlier one
		// are dropped.
		_instance = new SyncManager();
		// Keeps the application context rather than the caller's, so the singleton does not hold a
		// short-lived context.
		_instance.content = c.getApplicationContext();
	}
	
	public static SyncManager getInstance(){
		// This only logs; callers still get null back if initialize was not called.
		if(_instance == null){
			Log.e("SyncManager", "Not Init Error:must insure has invoked the init method before using SyncManager");
		}
		return _instance;
	}
	
	/**
	 * regist a sync object
	 * @param synchronizer
	 */
	public void registSynchronizer(ISynchronizer synchronizer){
		if(synchronizer != null){
			// Keyed by the declared type, so a second synchronizer for the same type replaces the
			// first.
			syncByType.put(synchronizer.getSyncResType(), synchronizer);
		}
	}
	
	/**
	 * 同步资源
	 * @param res
	 */
	public void syncServerToLocal(Object res){
		if(res == null){
			Log.w("SyncManager", "Can not sync the resource form server,the parameter named res is null");
			return ;
		}
		// Lookup is by exact runtime class, so a subclass of a registered type finds nothing;
		// syncRes then runs on the calling thread, outside the queue.
		ISynchronizer synchronizer = this.syncByType.get(res.getClass());
		if(synchronizer == null){
			Log.w("SyncManager", "Can not find a synchronizer to deal with the res.");
			return ;
		}
		synchronizer.syncRes(res);
	}
	
	/**
	 * 启动自动同步
	 * @param clazz
	 */
	public void autoSyncByType(Class clazz){
		ISynchronizer synchronizer = this.syncByType.get(clazz);
		if(synchronizer == null){
			Log.w("SyncManager", "Can not start auto sync task,could not find a " +
					"synchronizer to handle the type:"+clazz.toString());
			return ;
		}
		List taskList = synchronizer.getAllSyncResList();
		if(taskList != null && taskList.size() > 0){
			for(int i = 0;i < taskList.size();i++)
			{
				// Items are added without priority, so an item that is already queued keeps its
				// place.
				addToSyncList(taskList.get(i),false);
			}
		}
		// Runs even when nothing was added, so a waiting handler still gets woken.
		notifySyncTrigger();
	}
	
	/**
	 * 加入同步任务列表
	 * @param res
	 * @param isPriority
	 */
	public void addToSyncList(Object res,boolean isPriority){
		
		synchronized(this.readyArray)
		{
			Object oldOne = null;
			for(Object t : this.readyArray)
			{
				// Duplicates are found with equals, and a null res throws here once the queue
				// holds any item.
				if(res.equals(t))
				{
					oldOne = t;
					break;
				}
			}
			
			if(oldOne != null)
			{
				// A duplicate moves to the front only with priority. For example, with queue
				// [A,B], adding B with priority gives [B,A], and adding B without priority leaves
				// [A,B].
				if(isPriority)
				{
					this.readyArray.remove(oldOne);
					this.readyArray.add(0,res);
				}
			}
			else
			{
				if(isPriority)
				{
					this.readyArray.add(0,res);
				}
				else
				{
					this.readyArray.add(res);
				}
			}
		}
		
		//启动任务
		notifySyncTrigger();
	}
	
	/**
	 * 获取下一个同步任务obj
	 * @return
	 */
	private Object getNextSyncObj(){
		Object nextTaskObj = null;
		if(this.readyArray.size() > 0)
		{
			synchronized(this.readyArray)
			{
				// Items leave from the front, so priority items added at index 0 go next.
				nextTaskObj = this.readyArray.remove(0);
			}
		}
		return nextTaskObj;
	}
	
	/**
	 * notify all sync hanlder
	 */
	public void notifySyncTrigger()
	{
		this.readyArray.size();
		
		// At most one handler is kept, so items sync strictly one after another.
		final int allowSyncCount = 1;
		if(this.syncHandlers.size() < allowSyncCount)
		{
			//init the sync thread
			if(this.mThread == null){
				// Created on the first trigger and reused; every handler runs on its looper, so
				// their messages are handled one at a time.
				this.mThread = new HandlerThread("Sync",Process.THREAD_PRIORITY_LOWEST);
				this.mThread.start();
			}
			
			synchronized(this.syncHandlers)
			{
				for(int i = this.syncHandlers.size();i < allowSyncCount;i++){
					SyncHandler newHandler = new SyncHandler(this.mThread.getLooper());
					this.syncHandlers.add(newHandler);
					// A new handler first checks the queue. If items are waiting it sends
					// MSG_SYNC; if not, it retires itself.
					newHandler.sendEmptyMessage(SyncHandler.MSG_IDLE_WAITING);
				}
			}
		}
		
		for(SyncHandler handler : this.syncHandlers){
			// A handler with a sync or timeout message pending is busy, so a trigger does not
			// start a second sync on it.
			if(handler.isIdle()){
				LogUtil.d("Sync",">>>>>>>sync; handler.isIdle():"+handler.isIdle());
				handler.sendEmptyMessage(SyncHandler.MSG_SYNC);
			}
		}
	}
	
	public class SyncHandler extends Handler{
		
		public static final int MSG_SYNC = 1;
		public static final int MSG_SYNC_TIMEOUT = 2;
		public static final int MSG_IDLE_WAITING = 3;
		public static final int SYNC_TIMEOUT = 7000;
		public static final int IDLE_WAIT_TIMEOUT = 60 * 1000;
		
		private ISynchronizer.SyncListener listener = new ISynchronizer.SyncListener(){
			@Override
			public void didFinished(ISynchronizer receiver, Object res) {
				LogUtil.d("Sync",">>>>>>>sync; listener finished");
				// A retired handler ignores callbacks so it does not start another sync chain.
				synchronized(syncHandlers)
				{
					if(!syncHandlers.contains(SyncHandler.this))
					{
						return;
					}
				}
				// On completion the timeout is cancelled and the next item starts after a 1000 ms
				// pause.
				SyncHandler.this.removeMessages(MSG_SYNC_TIMEOUT);
				SyncHandler.this.sendEmptyMessageDelayed(MSG_SYNC,1000);
			}
		};
		
		public SyncHandler(Looper loop) {
			super(loop);
		}
		
		
		/**
		 * is free
		 * @return
		 */
		public boolean isIdle(){
			LogUtil.d("Sync",">>>>>>>sync; hasMessages(MSG_IDLE_WAITING)"+this.hasMessages(MSG_IDLE_WAITING)+" readyArray:"+readyArray.size());
			return !this.hasMessages(MSG_SYNC) && 
					!this.hasMessages(MSG_SYNC_TIMEOUT);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("Sync",">>>>>>>sync; handler msg in. syncer:"+this+" current thread:"+Thread.currentThread()+" msg.what:"+msg.what);
			switch(msg.what){
				case MSG_SYNC:{
					// Clearing pending messages stops a stale timeout or duplicate MSG_SYNC from
					// starting another item while this one runs.
					this.removeMessages(MSG_SYNC_TIMEOUT);
					this.removeMessages(MSG_IDLE_WAITING);
					this.removeMessages(MSG_SYNC);
					
					//get next
					Object syncObj = getNextSyncObj();
					if(syncObj ==  null){
						// With an empty queue the handler waits 60 s for new work before it
						// retires.
						sendEmptyMessageDelayed(MSG_IDLE_WAITING,IDLE_WAIT_TIMEOUT);
						break;
					}
					
					//start sync
					ISynchronizer synchronizer = syncByType.get(syncObj.getClass());
					if(synchronizer == null){
						Log.w("SyncManager", "Can not find a synchronizer to deal with the res.");
						LogUtil.d("Sync",">>>>>>>sync; synchronizer == null");
						// An item with no matching synchronizer is dropped, and the next item is
						// tried at once.
						sendEmptyMessage(MSG_SYNC);
						return;
					}
					// addSyncListener ignores duplicates, so syncing many items does not stack
					// copies of this listener.
					synchronizer.addSyncListener(this.listener);
					synchronizer.syncRes(syncObj);
					
					Message timeOutMsg = this.obtainMessage(MSG_SYNC_TIMEOUT);
					timeOutMsg.obj = syncObj;
					// If no completion arrives within 7000 ms, the timeout message moves on to the
					// next item; the timed-out item is not queued again.
					sendMessageDelayed(timeOutMsg, SYNC_TIMEOUT);
					
					break;
				}
				case MSG_IDLE_WAITING:{
					this.removeMessages(MSG_IDLE_WAITING);
					
					if(readyArray.size() > 0)
					{
						LogUtil.d("Sync",">>>>>>>sync; MSG_IDLE_WAITING");
						sendEmptyMessage(MSG_SYNC);
					}
					else
					{
						synchronized(syncHandlers)
						{
							// With no handler left, the next notifySyncTrigger creates a fresh
							// one.
							syncHandlers.remove(this);
						}
					}
					break;
				}
				case MSG_SYNC_TIMEOUT:{
					LogUtil.d("Sync",">>>>>>>sync; time out");
					sendEmptyMessage(MSG_SYNC);
					break;
				}
			}
			
			super.handleMessage(msg);
		}
	}
}
