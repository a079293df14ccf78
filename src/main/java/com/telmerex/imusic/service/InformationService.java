/*
 * Runs background data-sync jobs on the IntentService worker thread, choosing the job from the
 * integer "type" extra of each Intent. Callers use start for a plain run, or startTask to also
 * queue a Task whose Handler should hear when that type finishes. onHandleIntent runs the matching
 * work, then takes the first queued Task with the same type out of the shared static list and
 * posts a success message to it. The skin job keeps a built-in default skin with id 0 and mirrors
 * the server's skin list into the local database.
 */
package com.telmerex.imusic.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.SkinInfo;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSkinList;
import com.telmerex.net.imusic.element.Skin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InformationService extends IntentService {
	/**
	 * 同步数据
	 */
	public static final int TYPE_ALL = 0;
	/**
	 * 彩铃表更新
	 */
	public static final int TYPE_CRBT_LIST = 1;
	/**
	 * 系统数据库更新
	 */
	public static final int TYPE_SYSTEM_MEDIA_UPDATE = 2;
	/**
	 * 取未读取系统消息
	 */
	public static final int TYPE_NOTIFIES = 3;
	/**
	 * 获取我的收藏
	 */
	public static final int TYPE_FAVORITE = 4;
	/**
	 * 主题本地列表
	 */
	public static final int TYPE_SKIN_LIST = 5;
	/**
	 * 获取本地整个音乐信息列表（封面、下载状态等）
	 */
	public static final int TYPE_GET_LOCAL_MUSIC_INFO = 6;

	/**
	 * Tasks waiting for their callback, shared by callers of startTask and the worker thread;
	 * getTask removes entries, so two tasks of the same type are answered in the order they were
	 * added.
	 */
	private static List<Task> taskList = new ArrayList<InformationService.Task>(); 
	public static void start(Context context,int type){
		Intent intent = new Intent(context, InformationService.class);
		intent.putExtra("type", type);
		context.startService(intent);
	}
	/**
	 * 启动service线程指定task
	 * @param context
	 * @param task
	 */
	public static void startTask(Context context,Task task){
		if (task !=null) {
			try {
				taskList.add(task);
				Intent intent = new Intent(context, InformationService.class);
				intent.putExtra("type", task.taskType);
				context.startService(intent);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	public InformationService() {
		super("InformationService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra falls back to 0, which is TYPE_ALL.
		int type = intent.getIntExtra("type", 0);
		switch (type) {
		case TYPE_ALL:
			MusicInfoManager.update(this);
			getSkinList();
			break;
		case TYPE_SKIN_LIST:
			getSkinList();
			break;
		case TYPE_SYSTEM_MEDIA_UPDATE:
			MusicInfoManager.updateFromSystemDB(getApplicationContext(),null);
			break;
		case TYPE_NOTIFIES:
			SystemMsgManager.getInstance().getSystemMsgfromService(this, 1);
			break;
		default:
			break;
		}
		// Sent for every type, including ones the switch ignores, and always as success with a
		// null object.
		sendTaskCallback(getTask(type), true, null);
	
	}

	
	private void getSkinList() {
		// Holds the default skin plus every server skin; upserted in both the success and error
		// callbacks.
		final List<SkinInfo> list = new ArrayList<SkinInfo>();
		final StringBuilder sb = new StringBuilder();
		SkinInfo defaultSkin=new SkinInfo();
		defaultSkin.skinId=0;
		defaultSkin.name="经典主题";
		defaultSkin.fileSize=20000;
		list.add(defaultSkin);
		// Builds an SQL list that starts with the default id, so skin 0 is never deleted; for
		// server ids 3 and 7 it becomes "(0,3,7)".
		sb.append("(0");
		final CmdGetSkinList cmdGetSkinList = new CmdGetSkinList();
		cmdGetSkinList.request.pageNum = 0;
		cmdGetSkinList.request.maxRows = 0;
		QuietHandler quietHandler = new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				if (cmdObj instanceof CmdGetSkinList) {
					CmdGetSkinList getSkinList = (CmdGetSkinList) cmdObj;
					List<Skin> result = getSkinList.response.result;
					for (Skin skin : result) {
						SkinInfo skinInfo=new SkinInfo();
						skinInfo.skinId=skin.id;
						skinInfo.desc=skin.desc;
						skinInfo.fileSize=skin.fileSize;
						skinInfo.fileUrl=skin.fileUrl;
						skinInfo.name=skin.name;
						skinInfo.previewPic=skin.previewPic;
						list.add(skinInfo);
						sb.append(",").append(skinInfo.skinId);
					}
				}
				sb.append(")");
				DefaultDAO dao=new DefaultDAO(InformationService.this);
				// Deletes stored skins the server no longer lists before upserting, so the local
				// table ends up matching the server list plus the default skin.
				dao.delete(SkinInfo.class, "skinId not in "+sb.toString(), null);
				// Upserts by matching skinId, updating only the listed columns on existing rows.
				dao.insertOrUpdateByField(list, new String[]{"name","desc","previewPic","fileSize","fileUrl"}, "skinId=?", new String[]{"skinId"});
			}
			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				// On error nothing is deleted, so previously stored skins stay and only the
				// default skin is upserted.
				sb.append(")");
				DefaultDAO dao=new DefaultDAO(InformationService.this);
				dao.insertOrUpdateByField(list, new String[]{"name","desc","previewPic","fileSize","fileUrl"}, "skinId=?", new String[]{"skinId"});
			}
		};
		NetworkManager.getInstance().connector(this, cmdGetSkinList, quietHandler);
	}
	/**
	 * Maps drawable i to level range i..i, so setLevel(i) shows the i-th drawable; a null list
	 * gives an empty drawable.
	 */
	private LevelListDrawable createLevelListDrawable(List<Drawable> drawables) {
		LevelListDrawable imageViewBG = new LevelListDrawable();
		if (drawables != null) {
			int levelLength = drawables.size();
			for (int i = 0; i < levelLength; i++) {
				imageViewBG.addLevel(i, i, drawables.get(i));
			}
			return imageViewBG;
		}else{
			return imageViewBG;
		}
	}
	/**
	 * 发送service任务结果回调
	 * @param task
	 * @param isSuccessed
	 * @param obj
	 */
	private void sendTaskCallback(Task task,boolean isSuccessed,Object obj){
		if (task != null && task.callback != null) {
			// Message.what is 1 for success and 0 for failure.
			task.callback.obtainMessage(isSuccessed?1:0, obj).sendToTarget();
		}
	}
	/**
	 * Removes the matched task so its callback is sent only once; returns null when no task of
	 * this type is queued.
	 */
	private Task getTask(int taskType){
		Task t = null;
		Iterator<Task> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			Task task = iterator.next();
			if (task.taskType == taskType) {
				iterator.remove();
				t = task;
				break;
			}
		}
		return t;
	}
	/**
	 * 任务
	 */
	public static class Task{
		/**
		 * Defaults to TYPE_ALL and is the key getTask matches on.
		 */
		public int taskType = TYPE_ALL;
		public Object[] args;
		/**
		 * Gets the result message from sendTaskCallback.
		 */
		public Handler callback;
	}
}
