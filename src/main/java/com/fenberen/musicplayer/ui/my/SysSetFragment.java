/*
 * A settings screen fragment that builds its rows in createView and sends taps to onClick, which
 * opens other screens, clears caches or exits the app. Two sliding switches keep their state in
 * the "musicPlayer_setting" preferences. The label for the download folder is refreshed in
 * createView, in onResume and by a storage broadcast receiver that is registered in createView and
 * unregistered in onDestroyView. An update path is also here: updateVersion starts a download that
 * reports to handler, which moves the progress dialog forward, checks the downloaded APK's signers
 * and then hands the file to the system installer.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.AboutActivity;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.SlidButton;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysSetFragment extends BaseFragment implements View.OnClickListener, SlidButton.OnChangedListener{
    /**
     * Set from getActivity() at the start of createView; every later method uses it, so none of
     * them may run before the view has been created.
     */
    private android.content.Context mContext;
    private TextView settings_down_tv;
	private SlidButton slideSwitch;
	private SlidButton slideSwitch_lock;
	/**
	 * Holds the latest release-notes dialog so that dialogDismiss can close it before a download
	 * starts.
	 */
	private AlertDialog updateDialog;
	private View hqLayout,updateLayout,adviceLayout,cleanLayout,loginOutLayout,settings_down,aboutLayout,messagelayout;
	private View mView;
	/**
	 * Created by showProgress and set back to null by hideProgress; the null checks elsewhere make
	 * progress messages that arrive after hiding do nothing.
	 */
	private ProgressDialog m_dialogProgress;
	/**
	 * The downloader is given handler, and all of its results come back as messages to that
	 * handler.
	 */
	private AppFileDownUtils downUtils;

	private SettingManager settingManager;

	@Override
	public void onStart() {
		super.onStart();
	}

	void initViews(){
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Rows are told apart by view id. The settings_advice row has its own listener in
		// createView and never reaches this switch.
		switch (v.getId()) {
		case R.id.settings_update:
			UpdateClient.getInstance().getVersion(mContext);
			break;
		case R.id.settings_down:
			mContext.startActivity(new Intent(mContext, SysSettingsSongSaveDirActivity.class));
			break;
		case R.id.settings_clean:
			// Only the "是的" callback clears anything: it deletes the image cache directory,
			// empties the music cache folder and clears MusicInfoManager's cached music before
			// showing the toast. The cancel button has no listener.
			DialogManager.showAlertDialog(mContext, "清理缓存提示", "将清除音乐播放器使用过程中的缓存，是否清除？", "是的", new DialogManager.IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					FileUtils.deleteDirectory(FileUtils.getImageCachePath(mContext));
					FileUtils.delAllFile(FileUtils.getMusicCachePath(mContext));
					MusicInfoManager.cleanCachedMusicFile();
					AppUtils.showToast(mContext, "清理成功");
					return true;
				}

			}, "取消", null);
			break;
		case R.id.settings_about:
			mContext.startActivity(new Intent(mContext, AboutActivity.class));
			break;
		case R.id.settings_loginout:
			AppUtils.exitApp(mContext);
			break;
		}
	}

	
	private void getVersion() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("portal", Constants.PORTAL);
		parms.put("client", "3");
		parms.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().GetVersion(parms, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int tag, int statusCode,
					String content) {
				try {
					hideProgress();
					if (JsonParser.isSuccessResult(content)) {
						String versionApk = new JSONObject(content).getString("appAddress");
						String versionCode = new JSONObject(content).getString("versionId");
						String versionData = new JSONObject(content).getString("content");
						String isNeed = new JSONObject(content).getString("isNeed");
						if (getVersionName() != null) {
							int result = getVersionName().compareTo(versionCode);
							if (result < 0) {
								if (isNeed.equals("1")) {
									showDialog(versionData,versionApk,versionCode);
								}else if(isNeed.equals("2")){
									updateVersion(versionApk);
								}
							}
						}
					}
				} catch (JSONException e) {
						e.printStackTrace();
					AppUtils.showToast(mContext, "获取版本信息失败");
				}
			}

			@Override
			public void onException(int tag, Exception e) {
			}
		});
	}
	
	/**
	 * Gives the installed package's versionName, or null when the lookup throws, because the
	 * exception is swallowed here.
	 */
	private String getVersionName() {
		String version = null;
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 判断安装包的签名是否与当前应用一致
	 */
	private boolean hasSameSignatures(File apkFile) {
		// Both signer lists are turned into sets so that order does not matter, e.g. archive {A,
		// B} against installed {B, A} gives true. A missing or empty list on either side, or any
		// exception, gives false.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新版本
	 * @param url
	 */
	protected void updateVersion(String url) {
		// An empty URL or the literal text "null" ends the call with no download and no message.
		if (TextUtils.isEmpty(url) || url.equals("null")) {
			return;
		}
		// When the value is below the threshold, only a toast is shown and no download starts.
		if (getmem_UNUSED(mContext) < 10485760L) {// 获取到的可用内存是B 10M=1024kb*1024b
			AppUtils.showToast(mContext, "您的内部存储空间小于10M，请及时清理！");
		} else {
			// The release-notes dialog is closed first, so only the non-cancelable progress dialog
			// stays on screen while the file downloads.
			dialogDismiss();
			showProgress("正在为您更新,请稍后...", ProgressDialog.STYLE_HORIZONTAL);
			// The file is saved under the name zxmusic.apk, and its name comes back to handler in
			// a what == 2 message.
			downUtils = new AppFileDownUtils(mContext, handler, url, "zxmusic.apk");
			downUtils.start();
		}
	}
	
	/**
	 * 显示更新内容对话框
	 */
	protected void showDialog(final String versionData,final String versionApk, String versionCode) {
		// The dialog title includes versionCode, e.g. "版本更新(2.1):", and the body shows versionData
		// exactly as received.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(mContext, R.layout.update_dialog_item);
		String[] versions = versionData.split(";");
		for (int i = 0, j = versions.length; i < j; i++) {
			dialogAdapter.add(new StringBuilder().append(i + 1).append("、").append(versions[i]).toString());
		}
		TextView dialogListView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
		dialogListView.setText(versionData);
		updateDialog = builder.setTitle(new StringBuilder().append("版本更新(").append(versionCode).append("):").toString())
				.setView(dialogListView).setNegativeButton("马上升级", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateVersion(versionApk);
					}
				}).setPositiveButton("以后再说", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDismiss();
					}
				}).create();
		updateDialog.show();
	}
	
	/**
	 * 关闭更新对话框
	 */
	protected void dialogDismiss() {
		if (updateDialog!=null&&updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
	}
	
	/**
	 * 获取未使用的内存
	 * @param mContext
	 * @return
	 */
	public static long getmem_UNUSED(Context mContext) {
		long MEM_UNUSED;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem from ActivityManager.MemoryInfo is a byte count, which is the unit the 10485760
		// threshold in updateVersion uses.
		MEM_UNUSED = mi.availMem;
		return MEM_UNUSED;
	}
	
	/**
	 * 显示更新进度的ProgressDialog
	 */
	public void showProgress(String message,int progressType){
		// A new dialog is built on every call and replaces the reference without dismissing an
		// earlier one. It starts at 0 of 100 in the given style.
		m_dialogProgress = new ProgressDialog(mContext);
		m_dialogProgress.setProgressStyle(progressType);
		m_dialogProgress.setTitle("更新版本");
		m_dialogProgress.setMessage("正在为您更新,请稍后...");
		m_dialogProgress.setMax(100);
		m_dialogProgress.setProgress(0);
		m_dialogProgress.setIndeterminate(false);
		m_dialogProgress.setCancelable(false);
		m_dialogProgress.show();
	}
	
	/**
	 * 取消ProgressDialog
	 */
	public void hideProgress(){
		if(m_dialogProgress != null){
			m_dialogProgress.dismiss();
			m_dialogProgress = null;
		}
	}
	
	/**
	 * 更新进度条
	 * 
	 * @param position
	 */
	public void onProgressChange(int position) {
		// position is read as a percentage out of the fixed maximum of 100; nothing happens if the
		// dialog is already gone.
		if (m_dialogProgress != null&&m_dialogProgress.isShowing()) {
			m_dialogProgress.setMax(100);// 设置进度条最大值为100
			m_dialogProgress.setProgress(position);
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The message codes are: 1 for download progress in arg1, 2 for finished with the
			// saved file name in obj, and 3 to only close the progress dialog.
			switch (msg.what) {
			case 1:
				// A progress value of 0 is skipped, so the bar stays at its starting 0 until the
				// first non-zero value arrives.
				if (msg.arg1 != 0) {
					onProgressChange(msg.arg1);
				}
				break;
			case 2:
				String saveFilePath = msg.obj.toString();
				if (saveFilePath==null||"".equals(saveFilePath)) {
					hideProgress();
					AppUtils.showToast(mContext, "更新失败,请退出重试...");
					return;
				}
				// getFileStreamPath resolves the name inside the app's private files directory, so
				// obj must be a bare file name such as zxmusic.apk and not a full path.
				File saveFilePath1 = mContext.getFileStreamPath(saveFilePath);
				Log.v("Storage", saveFilePath1.getAbsolutePath());
				if (!saveFilePath1.exists()) {
					hideProgress();
					AppUtils.showToast(mContext, "更新失败,请退出重试...");
					return;
				}
				// A file whose signers differ from the installed app's is deleted and never
				// offered for install.
				if (!hasSameSignatures(saveFilePath1)) {
					saveFilePath1.delete();
					hideProgress();
					AppUtils.showToast(mContext, "更新失败,请退出重试...");
					return;
				}
				// ACTION_VIEW with the APK MIME type passes the file to the system package
				// installer. FLAG_ACTIVITY_NEW_TASK starts it as its own task.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(saveFilePath1), "application/vnd.android.package-archive");
				startActivity(intent);
				hideProgress();
				break;
			case 3:
				hideProgress();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("设置");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This must come first, because the preferences, the SettingManager label and initStorage
		// below all use mContext.
		mContext = getActivity();
		mView = inflater.inflate(R.layout.sys_setting, null);
		adviceLayout = mView.findViewById(R.id.settings_about);
		updateLayout = mView.findViewById(R.id.settings_update);
		cleanLayout = mView.findViewById(R.id.settings_clean);
		settings_down_tv = (TextView) mView.findViewById(R.id.settings_down_tv);
        settings_down = mView.findViewById(R.id.settings_down);
		loginOutLayout = mView.findViewById(R.id.settings_loginout);
		mView.findViewById(R.id.settings_advice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AdviceActivity.class));
			}
		});

		adviceLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);
		loginOutLayout.setOnClickListener(this);
		settings_down.setOnClickListener(this);
		slideSwitch = (SlidButton) mView.findViewById(R.id.setting_hq);
		slideSwitch.SetOnChangedListener(this);
		// Both switches read the same preferences file that their listeners write: "hq" defaults
		// to off and "player_lock" defaults to on when nothing has been saved yet.
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("musicPlayer_setting", Activity.MODE_PRIVATE);
		slideSwitch.setChoose(mySharedPreferences.getBoolean("hq", false));

		settingManager = SettingManager.getInstance();
		// The label is the save directory with "/zxmusic" added. The same expression is repeated
		// in the receiver and in onResume, so all three must change together.
		settings_down_tv.setText(settingManager.getSongSaveDirStr(mContext)+"/zxmusic");

		slideSwitch_lock = (SlidButton) mView.findViewById(R.id.setting_lock);
		slideSwitch_lock.setChoose(mySharedPreferences.getBoolean("player_lock", true));

		slideSwitch_lock.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				// The lock switch stores checkState unchanged under "player_lock"; commit writes
				// synchronously before returning.
				SharedPreferences mySharedPreferences = mContext.getSharedPreferences("musicPlayer_setting", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				if (checkState){
					editor.putBoolean("player_lock", true);
				}else {
					editor.putBoolean("player_lock", false);
				}

				editor.commit();
			}
		});

		// Registering here is paired with unregistering in onDestroyView, so each view creation
		// adds exactly one receiver and each view destruction removes it.
		initStorage();
		return mView;
	}

	private BroadcastReceiver storageBroadcast;
	private void initStorage(){
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media mount and removal broadcasts carry file: URIs, and without this data scheme the
		// filter would not match them.
		intentFilter.addDataScheme("file");

		storageBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Any matching storage event recomputes the label from SettingManager, so a change
				// of mounted storage shows up without reopening the screen.
				if (settings_down_tv != null) {
					settings_down_tv.setText(settingManager.getSongSaveDirStr(mContext)+"/zxmusic");
				}
			}
		};
		mContext.registerReceiver(storageBroadcast, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This refreshes the label when the user returns to the screen, e.g. after the activity
		// opened from the settings_down row; the null check covers a resume without a view.
		if (settings_down_tv != null) {
			settings_down_tv.setText(settingManager.getSongSaveDirStr(mContext)+"/zxmusic");
		}
	}

	@Override
	public void onDestroyView() {
		// The null checks let this run even if createView never completed. Unregistering here is
		// the other half of the registration in initStorage.
		if (storageBroadcast != null) {
			mContext.unregisterReceiver(storageBroadcast);
		}
		if (settingManager != null) {
			settingManager.removeAllSettingsChangedListener();
		}
		super.onDestroyView();
	}

	/**
	 * 保存高品质开关的状态
	 * checkState：开关当前是否打开
	 */
	@Override
	public void OnChanged(boolean checkState) {
		// The high-quality switch stores checkState unchanged under "hq", and commit saves it
		// before the method returns.
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences("musicPlayer_setting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		if (checkState){
			editor.putBoolean("hq", true);

		}else {
			editor.putBoolean("hq", false);

		}
		editor.commit();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					System.out.println("正在复制文件");
					break;
				case 1:
					int vlue1 = msg.arg1;
					int vlue2 = msg.arg2;
					int valueCount = vlue1 * 100 /vlue2;
					System.out.println("需要复制必要的缓存文件到新的存储设备 - "+valueCount+"%:");

					break;
				case 2:
					System.out.println("正在重新扫描本地音乐文件");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	void moveFile() {
		String previousStroage = "/storage/sdcard0";
		String availableStorage = "/storage/sdcard1/Android/data/com.fenberen.musicplayer";
		String down_Dir = "/zxmusic";
		FileUtils.moveDirectoryWithProgress(availableStorage+down_Dir, previousStroage+down_Dir, mHandler, true);
	}

}
