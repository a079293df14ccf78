/*
 * Shows the storage volumes that can hold downloaded and cached songs, and lets the user pick one
 * as the save root. onCreate registers a receiver for media mount, removal and scan broadcasts,
 * and onDestroy unregisters it; each broadcast rebuilds the list through getPathDatas. The inner
 * adapter draws each path with a usage bar and marks the row equal to savedPath. A click on a row
 * changes savedPath, stores it through SettingManager and refreshes the current-directory label,
 * which also creates the "zxmusic" folder under the chosen root.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

import java.io.File;
import java.util.List;

public class SysSettingsSongSaveDirActivity extends BaseActivity{
	
	private ListView storagePathList;
	private StoragePathAdapter adapter;
	/**
	 * The selected root path. getView and onItemClick compare rows to it by string equality, so it
	 * must hold exactly the form returned by FileUtils.getStoragePathList.
	 */
	private String savedPath;
	private com.telmerex.imusic.service.SettingManager settingManager;
	private TextView hint;
	private TextView currentDir;
	
	private BroadcastReceiver storageBroadcast;
	
	static final String KITKAT_SD = "/Android/data/com.fenberen.musicplayer";
	
	/**
	 * Receives progress messages from FileUtils.moveDirectoryWithProgress in reMoveToNewPostion;
	 * message codes 1 and 2 are only printed.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("11111111111");
				break;
			case 2:
				System.out.println("22222222222222");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("歌曲存储位置");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_settings_storage);
		settingManager = com.telmerex.imusic.service.SettingManager.getInstance();
		IntentFilter intentFilter=new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media broadcasts carry a file: URI. A filter with no data scheme would not match them,
		// so without this line the receiver would never fire.
		intentFilter.addDataScheme("file"); 
		storageBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getPathDatas();
			}
		};
		registerReceiver(storageBroadcast, intentFilter);
		// init runs after the receiver is registered, so a broadcast can arrive before the adapter
		// exists; getPathDatas checks for a null adapter to cover that case.
		init();
	}
	
	private void init(){
		storagePathList = (ListView) findViewById(R.id.more_settings_storage_path_list);
		adapter = new StoragePathAdapter(this);
		storagePathList.setAdapter(adapter);
		storagePathList.setOnItemClickListener(adapter);
		// The stored directory must be read before getPathDatas, which may overwrite it when there
		// is only one card.
		savedPath = settingManager.getSongSaveDirStr(this);
		hint = (TextView) findViewById(R.id.settings_storage_tips);
		currentDir = (TextView) findViewById(R.id.settings_storage_current_dir);
		getPathDatas();
	}
	
	/**
	 * Clears and refills the adapter from the current storage list. ArrayAdapter.add notifies the
	 * list by default, so the rows redraw as paths are added.
	 */
	private void getPathDatas(){
		if(adapter != null){
			adapter.clear();
			List<String> pathList = FileUtils.getStoragePathList(this);
			for(String path : pathList) {
				adapter.add(path);
				Log.e("<<<<<path<<<<<", path);
			}
			Log.e("<<<<<log<<<<<", String.valueOf(pathList.size()));
			if(hint != null){
				// The user can only choose when more than one path is found. Otherwise the first
				// path is forced as the saved root and written back to the settings.
				if(pathList.size() > 1){
					hint.setText("提示:修改存储位置后，下载和缓存的歌曲将保存在对应SD卡的文件夹中。");
				}else{
					// 只有一张卡时固定使用该卡
					hint.setText("提示:只检测到一张可以存储的SD卡，不能修改存储位置。");
					savedPath = pathList.get(0);
					settingManager.setSongSaveDir(this,savedPath);
					adapter.notifyDataSetChanged();
				}
				// Runs in both branches, so the label and the folder follow the refreshed
				// selection.
				refreshCurrentStoragePathInfo();
			}
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	private class ViewHolder {
		IconView iconType;
		IconView iconChecked;
		TextView name;
		TextView stateTxt;
		ProgressBar progress;
	}
	
	private class StoragePathAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener{
		final int layoutid;
		
		public StoragePathAdapter(Context context) {
			// Resource id 0 is passed because getView inflates layoutid itself and never uses
			// ArrayAdapter's default view.
			super(context, 0);
			layoutid = R.layout.more_settings_storage_item;
		}
		
		@Override
		public String getItem(int position) {
			return super.getItem(position);
		}
		
		@Override
		public int getPosition(String item) {
			return super.getPosition(item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView=LayoutInflater.from(getContext()).inflate(layoutid, parent,false);
				holder = new ViewHolder();
				holder.iconType = (IconView)convertView.findViewById(R.id.settings_storage_type_icon);
				holder.iconChecked = (IconView)convertView.findViewById(R.id.icon_checked);
				holder.name = (TextView)convertView.findViewById(R.id.settings_storage_type_txt);
				holder.stateTxt = (TextView)convertView.findViewById(R.id.settings_storage_state_txt);
				holder.progress = (ProgressBar)convertView.findViewById(R.id.settings_storage_state_progress);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Any failure here is caught, for example StatFs rejecting a path that is no longer
			// mounted. The row is then returned partly filled.
			try {
				String path = getItem(position);
				holder.stateTxt.setText(FileUtils.getStorageInfo(path));
				StatFs sFs = new StatFs(FileUtils.getStatFsPath(path));
				long totalBlocks = sFs.getBlockCount();
				long availableBlocks = sFs.getAvailableBlocks();
				long usedBlocks = totalBlocks - availableBlocks;
				holder.progress.setMax(100);
				int usedProgress = 0;
				if(totalBlocks != 0) {
					// Multiplying before dividing keeps integer precision. For example, 1000 total
					// and 250 available blocks give 750*100/1000 = 75. The zero check avoids
					// dividing by zero.
					usedProgress = (int) (usedBlocks*100/totalBlocks);
				}
				holder.progress.setProgress(usedProgress);
				// Icon and label depend only on position: row 0 is shown as the standard card and
				// every later row as an extension card.
				if(position == 0){
					holder.iconType.setIconPath(R.string.icon_storage_card_internal);
					holder.name.setText("存储到标准SD卡");
				}else{
					holder.iconType.setIconPath(R.string.icon_storage_card_extra);
					holder.name.setText("存储到扩展SD卡");
				}
				System.out.println("path" + path);
				System.out.println("savedPath" + savedPath);
				if(path != null && path.equals(savedPath)){
					holder.iconChecked.setVisibility(View.VISIBLE);
				}else{
					holder.iconChecked.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			final String thisPath = getItem(position);
			// Clicking the row that is already selected does nothing.
			if(thisPath != null && !thisPath.equals(savedPath)){
				// On API 19 and later, a row past the first shows a warning, and the choice is
				// applied only from the dialog's confirm button. Cancel has no listener, so
				// savedPath stays unchanged.
				if(position > 0 && Build.VERSION.SDK_INT >= 19){ //只有位置大于0的项为外置sdcard
					DialogManager.showAlertDialog(SysSettingsSongSaveDirActivity.this, "通知", "检测到您的Android系统为4.4或以上版本，因系统原因，如果选择此扩展SD卡保存下载歌曲，当您在[设置]->[应用管理]->[音乐]中点击&lt;清除数据&gt;或&lt;卸载&gt;时，已下载的歌曲将会被系统清空，请注意。", false ,"我知道了", new DialogManager.IClickListener() {
						
						@Override
						public boolean click(Dialog dlg, View view) {
							// savedPath is set before notifyDataSetChanged, so the redraw moves
							// the check mark. The label refresh and the folder creation come
							// before the setting is stored.
							savedPath = thisPath;
							StoragePathAdapter.this.notifyDataSetChanged();
							refreshCurrentStoragePathInfo();
							settingManager.setSongSaveDir(SysSettingsSongSaveDirActivity.this,savedPath);
							return true;
						}
					}, "取消", null);
				}else{
					savedPath = thisPath;
					notifyDataSetChanged();
					refreshCurrentStoragePathInfo();
					settingManager.setSongSaveDir(SysSettingsSongSaveDirActivity.this,savedPath);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(storageBroadcast);
		super.onDestroy();
	}
	
	/**
	 * Fixed source and destination folders used only by reMoveToNewPostion.
	 */
	String tagPath = "/storage/sdcard1/Android/data/com.fenberen.musicplayer/zxmusic/share";
	String srcPath = "/storage/sdcard0/zxmusic/share";
	
	void refreshCurrentStoragePathInfo(){
		if(currentDir != null){
			// Appends "/zxmusic" to the root, so "/storage/sdcard0" becomes
			// "/storage/sdcard0/zxmusic". String.valueOf turns a null root into the text "null".
			String path = new StringBuilder(String.valueOf(savedPath)).append("/zxmusic").toString();
			currentDir.setText("当前位置:"+path);
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
		}
	}

	/**
	 * Asks for confirmation, then moves srcPath into tagPath and posts progress to mHandler.
	 * Cancel only closes the prompt.
	 */
	private void reMoveToNewPostion(){
		DialogManager.showAlertDialog(SysSettingsSongSaveDirActivity.this, "温馨提示", "将已下载歌曲转移到新的存储位置", true ,"确定", new DialogManager.IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {
				FileUtils.moveDirectoryWithProgress(srcPath,tagPath, mHandler, true);
				return true;
			}
		}, "取消", new DialogManager.IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {
				return true;
			}
		});
	}
}
