/*
 * Checks the server for a newer app version, then downloads and installs the update package. Both
 * version-check methods send the same parameters through the application controller and read
 * apkAddress, versionId, content and isNeed from the reply. They compare versionId with the
 * installed versionName, then either show a changelog dialog or start the download at once. A
 * shared singleton holds mContext, which each check overwrites and every later step uses, so a
 * check must run before showDialog or updateVersion. AppFileDownUtils reports to handler: what 1
 * carries progress, 2 the saved file name and 3 a stop. On 2 the file is checked for the same
 * package and signatures before the installer opens.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级
 * 
 *
 */
public class UpdateClient {
	private AppFileDownUtils downUtils;
	private ProgressDialog m_dialogProgress;
	private static UpdateClient instance;
	private DialogManager.MyDialog dialog;
	private Context mContext;
	
	/**
	 * Lazily creates the one shared instance. Its context, dialog and progress state are shared by
	 * all callers.
	 */
	public static UpdateClient getInstance() {
		if (instance == null) {
			instance = new UpdateClient();
		}
		return instance;
	}
	
	/**
	 * Background variant: no spinner, no message when already up to date, and network exceptions
	 * are ignored.
	 */
	public void getVersionNoProgress(Context context) {
		mContext = context;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("client", "3");
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().GetVersion(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code,
					String content) {
				try {
					// Nothing happens unless the HTTP code is 200 and JsonParser reports success.
					if(code == 200 && JsonParser.isSuccessResult(content)){
						// Each field reparses content. A missing key throws JSONException, which
						// skips the whole update decision.
						String versionApk = new JSONObject(content).getString("apkAddress");
						String versionCode = new JSONObject(content).getString("versionId");
						String versionData = new JSONObject(content).getString("content");
						String isNeed = new JSONObject(content).getString("isNeed"); // 1需要提示 2不提示 直接更新
						// 1.0.0 <1.0.1 <1.1.0
						if(getVersionName() != null) {
							// Numeric comparison, part by part. For example,
							// "1.0.0" against "1.0.1" gives a negative result, which triggers the
							// update path.
							int result = compareVersion(getVersionName(), versionCode);
							// 服务端返回的版本号大于手机的版本号，有更新可供下载
							if (result < 0) { 
								// isNeed values other than "1" and "2" lead to no action.
								if (isNeed.equals("1")) {
									showDialog(versionData, versionApk, versionCode);
								} else if (isNeed.equals("2")) {
									updateVersion(versionApk);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int what, Exception e) {
			}
		});
	}
	

	
	/**
	 * User-triggered variant: shows a spinner while waiting and reports the result with a toast.
	 */
	public void getVersion(Context context) {
		mContext = context;
		showProgress("正在加载版本信息。。。", ProgressDialog.STYLE_SPINNER);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("client", "3");
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().GetVersion(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what, int code,
					String content) {
				// The spinner is closed first, so it goes away whatever the code or content.
				hideProgress();
				// A non-200 reply only closes the spinner, with no message.
				if (code == 200) {
					try {
						if(JsonParser.isSuccessResult(content)){
							String versionApk = new JSONObject(content).getString("apkAddress");
							String versionCode = new JSONObject(content).getString("versionId");
							String versionData = new JSONObject(content).getString("content");
							String isNeed = new JSONObject(content).getString("isNeed"); // 1需要提示 2不提示 直接更新
							// 1.0.0 <1.0.1 <1.1.0
							if (getVersionName() != null) {
								int result = compareVersion(getVersionName(), versionCode);
								// 服务端返回的版本号大于手机的版本号，有更新可供下载
								if (result < 0) { 
									if (isNeed.equals("1")) {
										showDialog(versionData, versionApk, versionCode);
									} else if (isNeed.equals("2")) {
										updateVersion(versionApk);
									}
								} else {
									// Reached when the result is 0 or positive, meaning the
									// installed version is equal to or newer than the server's.
									AppUtils.showToast(mContext, "您使用的是最新版本！");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtils.showToast(mContext, "获取版本信息失败");
					}
				}
			}

			@Override
			public void onException(int what, Exception e) {
				// A network failure closes the spinner silently.
				hideProgress();
			}
		});
	}
	
	// 按数字逐段比较版本号
	private int compareVersion(String v1, String v2) {
		// The dot is escaped because split takes a regular expression.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Missing parts count as 0, so "1.0" equals "1.0.0".
			String p1 = i < a.length ? a[i].trim() : "0";
			String p2 = i < b.length ? b[i].trim() : "0";
			int r;
			try {
				// Parts are compared as numbers, so "1.10" is newer than "1.9" even though a
				// string comparison would say the opposite. If either part is not numeric, the two
				// parts are compared as strings.
				r = Long.valueOf(p1).compareTo(Long.valueOf(p2));
			} catch (NumberFormatException e) {
				r = p1.compareTo(p2);
			}
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}
	
	// 获取版本名
	private String getVersionName() {
		// Returns null if the package lookup fails; callers then skip the comparison and take no
		// action.
		String version = null;
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			
		}
		return version;
	}
	
	// 校验安装包与当前应用的包名和签名一致
	private boolean isSignedAsCurrentApp(File apkFile) {
		// Reads the signatures of the downloaded archive and of the installed app. It returns
		// false if either is missing or empty, if the package names differ, or on any exception.
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || installedInfo == null
					|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			if (!mContext.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			// The signature lists are compared as sets, so order is ignored, but both must contain
			// exactly the same certificates.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 升级版本
	 */
	protected void updateVersion(String versionApk){
		// An empty URL or the literal text "null" means there is nothing to download.
		if(TextUtils.isEmpty(versionApk) || versionApk.equals("null")){
			return;
		}
		long mem_UNUSED=getmem_UNUSED(mContext);
		// 10*1024*1024 = 10,485,760 bytes, compared with ActivityManager's availMem value from
		// getmem_UNUSED.
		if(mem_UNUSED<10*1024*1024){
			AppUtils.showToast(mContext, "您的内部存储空间小于10M，请及时清理！");
		}
		else{
			showProgress("正在为您更新,请稍后...", ProgressDialog.STYLE_HORIZONTAL);
			
			// The downloader saves to "zxmusic.apk". The handler later resolves the name it
			// receives through getFileStreamPath, in the app's private files directory.
			downUtils = new AppFileDownUtils(mContext, handler, versionApk,"zxmusic.apk");
			downUtils.start();
		}
	}
	
	/**
	 * 显示检测更新的对话框
	 * @param versionData 版本详情
	 * @param versionApk 下载链接
	 * @param versionCode 版本号
	 */
	protected void showDialog(String versionData, final String versionApk, final String versionCode) {
			ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(mContext, R.layout.update_dialog_item);
				String versionInfo = "";
				// Splits the changelog on ';' and numbers each item from 1. For example, "Fix
				// A;Add B" becomes "1、Fix A", a newline, then "2、Add B".
				String[] versions = versionData.split(";");
				int j=0;
				for(int i=0,size=versions.length;i<size;i++) {
					dialogAdapter.add((j+1)+"、"+versions[i]);
					versionInfo += (j+1)+"、"+versions[i];
					// Only the last item has no trailing newline.
					if(i!=versions.length-1){
						versionInfo += "\n";
					}
					j++;
				}
				TextView dialogListView = (TextView)LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
				dialogListView.setText(versionInfo);
				dialog = new DialogManager.MyDialog(mContext);
				dialog.setTitle("版本更新("+versionCode+"):");
				dialog.setContentView(dialogListView);
				
				dialog.setCancelButton("以后再说", new DialogManager.IClickListener() {
					public boolean click(Dialog dlg, View view) {
						return true;
					}
				});
				dialog.setOKButton("马上升级", new DialogManager.IClickListener() {
					public boolean click(Dialog dlg, View view) {
						// The confirm button still goes through updateVersion's URL and memory
						// checks before downloading.
						updateVersion(versionApk);
						return true;
					}
				});
				dialog.show();
	}

	// 获取系统当前可用内存
	public static long getmem_UNUSED(Context mContext) {
		long mem_UNUSED;
		// 得到ActivityManager
		android.app.ActivityManager am = (android.app.ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 创建ActivityManager.MemoryInfo对象
		android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// 取得剩余的内存空间
		mem_UNUSED = mi.availMem;
		return mem_UNUSED;
	}
	
	
/***********************progressDialog**************************/
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A zero percentage is skipped, since the dialog already starts at 0.
				if(msg.arg1!=0){
					onProgressChange(msg.arg1);
				}
				break;
			case 2:
				String filePath=msg.obj.toString();
				if(filePath==null ||"".equals(filePath) ){
					hideProgress();
					AppUtils.showToast(mContext, "更新失败,请退出重试...");
					
				}else{
					// The received name is resolved in the app's private files directory, where
					// the downloader was told to save.
					File	saveFilePath=mContext.getFileStreamPath(filePath);
						Log.v("Storage", saveFilePath.getAbsolutePath());
						if(!saveFilePath.exists()){
							hideProgress();
							AppUtils.showToast(mContext, "更新失败,请退出重试...");
						}else if(!isSignedAsCurrentApp(saveFilePath)){
							// A file whose package or signatures do not match is deleted before
							// the failure message.
							saveFilePath.delete();
							hideProgress();
							AppUtils.showToast(mContext, "更新失败,请退出重试...");
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Needed because mContext may not be an Activity, and starting an
							// activity from another context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// This MIME type makes the system open its package installer for the
							// file.
							intent.setDataAndType(Uri.fromFile(saveFilePath),"application/vnd.android.package-archive");
							mContext.startActivity(intent);
							hideProgress();
						}
				}
				break;
			case 3:
				// Stop message: closes the dialog with no message.
				hideProgress();
				break;
			default:
				break;
			}
		}
	};

	public void showProgress(String message, int progressType) {
		// Creates a new dialog on each call. Its maximum is 100, so progress messages are
		// percentages, and it cannot be cancelled, so it stays until hideProgress.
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

	public void hideProgress() {
		if (m_dialogProgress != null) {
			m_dialogProgress.dismiss();
			// Clearing the reference makes repeated calls do nothing and stops onProgressChange
			// from updating a closed dialog.
			m_dialogProgress = null;
		}
	}

	public void onProgressChange(int position) {
		// Updates are dropped while no dialog is showing.
		if (m_dialogProgress!=null && m_dialogProgress.isShowing()) {
			m_dialogProgress.setMax(100);
			m_dialogProgress.setProgress(position);
		}
	}
/*******************************************************/
}
