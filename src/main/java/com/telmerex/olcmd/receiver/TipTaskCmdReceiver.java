/*
 * Receives broadcasts tagged with this app's package name and turns them into tip dialogs or song
 * playback. A PLAYSONG broadcast parses the first entry of its songs array as JSON. It then either
 * asks through TipDlgManager before starting LoadingActivity or starts it at once, and records the
 * command on a LogrecordThread. Any other broadcast takes commands off the shared queue
 * Config.cmdList one at a time through showTip. Config.isShowTipDlg keeps only one dialog up, and
 * the isfirstshowdlg preference spaces tips apart through setNextTip's alarm. Nothing is done
 * while the package com.telmerex.olcmd is reported installed.
 */
package com.telmerex.olcmd.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.olcmd.Config;
import com.telmerex.olcmd.cmd.CmdBase;
import com.telmerex.olcmd.log.D;
import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.I;
import com.telmerex.olcmd.toast.T;
import com.telmerex.olcmd.util.AppTools;
import com.telmerex.olcmd.util.GamAppInfo;
import com.telmerex.olcmd.util.LogrecordThread;
import com.telmerex.olcmd.util.TipData;
import com.telmerex.olcmd.util.TipDlgManager;

import org.json.JSONObject;

/**
 * 弹窗显示广播接收器
 */
public class TipTaskCmdReceiver extends BroadcastReceiver{

	/**
	 * Returns the class name of the top activity of the most recent task; an empty task list
	 * throws, and showTip's catch absorbs that.
	 */
	public String getTopActivity(Context context) {  
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		ComponentName cn= ((ActivityManager.RunningTaskInfo) manager.getRunningTasks(1).get(0)).topActivity;  
		return cn.getClassName();  
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP alarm that sends the action built here after period
	 * milliseconds. The packagename extra is what lets onReceive accept it. Because
	 * FLAG_UPDATE_CURRENT is used with reqCode, a second call with the same reqCode (for example
	 * 20130221 twice) replaces the pending alarm instead of adding another.
	 */
	public static void setNextTip(Context context,int reqCode, long period){
		D.log("TipTaskCmdReceiver setNextTip:reqCode:"+reqCode+"; period:"+period);
		Intent startReqintent = new Intent("com.fenberen.musicplayer.olcmd.receiver.TipTaskCmdReceiver");
		startReqintent.putExtra("packagename", AppTools.getPackageName(context));
		// 设置一个PendingIntent对象，发送广播
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				reqCode, startReqintent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + period, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts from other packages, or with no packagename extra, are ignored; calling
		// equals on our own name, never null, copes with a missing extra.
		if(AppTools.getPackageName(context).equals(intent.getStringExtra("packagename"))){
			if(AppUtils.checkInstalled(context,"com.telmerex.olcmd")){
				I.log("com.telmerex.olcmd is installed,intent:"+intent);
			}else if("PLAYSONG".equals(intent.getStringExtra("key"))){
				final String[] songs = intent.getStringArrayExtra("songs");
				try {
					// Only songs[0] is parsed as the command; a null or empty array throws into
					// the catch, so nothing plays and nothing is recorded.
					JSONObject cmdJson = new JSONObject(songs[0]);
					// When dialogFlag is false or missing, playback starts without asking the
					// user.
					if (cmdJson.optBoolean("dialogFlag")) {
						TipData data = new TipData(cmdJson.optString("alertMessage"));
						data.tipname = cmdJson.optString("title");
						data.reqCode = cmdJson.optInt("id");
						data.backParameter = cmdJson.toString();
						// The listener captures the final songs array, so the whole array, not
						// just the parsed first entry, reaches LoadingActivity on OK.
						TipDlgManager.showTipDlg(context, data, new TipDlgManager.OLOnClickListener() {
							@Override
							public void onClickOK(Context context) {
								D.log("TipTaskCmdReceiver songArray.size()>0;========="
										+ songs[0]);
								try {
									Intent intent = new Intent("com.telmerex.imusic.controller.LoadingActivity");
									intent.setClassName("com.fenberen.musicplayer","com.telmerex.imusic.controller.LoadingActivity");
									intent.setAction("PLAY_ONLINE");
									intent.putExtra("songs", songs);
									// NEW_TASK is needed because a receiver's context is not an
									// activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onClickCancel(Context context) {

							}
						});
					}else{
						Intent intentplay = new Intent("com.telmerex.imusic.controller.LoadingActivity");
						intentplay.setClassName("com.fenberen.musicplayer","com.telmerex.imusic.controller.LoadingActivity");
						intentplay.setAction("PLAY_ONLINE");
						intentplay.putExtra("songs", songs);
						intentplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentplay);
					}
					// Runs with the argument "0" on both branches, right after the dialog is
					// requested and before any button is pressed.
					new LogrecordThread(context, cmdJson.toString(), "0").start();
				}catch (Exception e) {
					e.printStackTrace();
				}

			}
			else{
				I.log("TipTaskCmdReceiver  Config.isShowTipDlg: " + Config.isShowTipDlg);
				// While a dialog is showing, this tick is dropped rather than rescheduled.
				if (!Config.isShowTipDlg){
					// A missing key reads as true, so on first run a tip shows at once. showTip
					// then stores false, so the next tick only schedules a retry 30 seconds later
					// and sets the flag back. Consecutive tips are therefore at least one alarm
					// apart.
					if(GamAppInfo.getInstance(context).getBoolean("isfirstshowdlg")){
						I.log("TipTaskCmdReceiver isfirstshowdlg:true");
						showTip(context);
					}else{
						TipTaskCmdReceiver.setNextTip(context, 20130221, 30000L);
						GamAppInfo.getInstance(context).setBoolean("isfirstshowdlg", true);
					}

				}
			}
		}

	}

	public void showTip(final Context context){
		// An empty queue leaves isfirstshowdlg unchanged, so the next tick tries to show straight
		// away.
		if(Config.cmdList == null || Config.cmdList.size()<=0){
			return;
		}
		E.log("TipTaskCmdReceiver Task showTip--Config.cmdList.size:   "+Config.cmdList.size()+"    "+Config.cmdList.toString());
		try {
			String topActivity = getTopActivity(context);
			// While one of the app's own activities is in front, the head command stays queued.
			// The receiver is woken again in one minute, using that command's key parsed as an int
			// as the request code.
			if(topActivity.startsWith("com.telmerex")){
				setNextTip(context, Integer.parseInt(Config.cmdList.get(0)),1000 * 60);
				return;
			}
			// The command is removed before the dialog is built, so an exception after this point
			// drops it instead of retrying it.
			String key = Config.cmdList.remove(0);
			final JSONObject cmdJson = Config.cmdJsons.get(key);
			String className = Config.classNames.get(key);
			String title = cmdJson.optString("title");
			final TipData data = new TipData(cmdJson.optString("alertMessage"));
			// A title of zero or one characters keeps TipData's default tipname.
			if(title != null && title.length() > 1){
				data.tipname = title;
			}
			data.strCmdClass = className;
			data.strCmdContent = cmdJson.toString();
			data.reqCode = cmdJson.optInt("id");
			data.backParameter = cmdJson.toString();
			// On OK, the command class and JSON are sent to the HandlerCmdReceiver action, and the
			// notification numbered by the command id is closed; an id of 0 means there is none to
			// close.
			TipDlgManager.showTipDlg(context, data, new TipDlgManager.OLOnClickListener() {

				@Override
				public void onClickOK(Context context) {
					Config.isShowTipDlg=false;
					if(data != null){
						T.showToast(context, "确定");
						Intent intent = new Intent("com.fenberen.musicplayer.olcmd.HandlerCmdReceiver");
						intent.putExtra("cmdClass", data.strCmdClass);
						intent.putExtra("cmdContent", data.strCmdContent);
						intent.putExtra("packagename", AppTools.getPackageName(context));
						context.sendBroadcast(intent);
						if(data != null && data.reqCode!=0){
							CmdBase.closeNotification(context, data.reqCode);
						}
					}

				}

				@Override
				public void onClickCancel(Context context) {
					Config.isShowTipDlg=false;
				}
			});
			// Set only after showTipDlg returns, so the guard holds until either button clears it.
			// Clearing isfirstshowdlg makes the next tick wait 30 seconds.
			Config.isShowTipDlg = true;
			GamAppInfo.getInstance(context).setBoolean("isfirstshowdlg",false);
		} catch (Exception e) {
			e.printStackTrace();
			Config.isShowTipDlg = false;//尤其是getTopActivity有可能出现异常
		}
	}
}
