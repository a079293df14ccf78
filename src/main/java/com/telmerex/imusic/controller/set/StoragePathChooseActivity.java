/*
 * Screen that picks which storage root holds downloaded and cached songs. initData reads the
 * candidate roots from FileUtils and the saved choice from shared preferences, under the key
 * "storagePath" in the "imusic" file. With more than one root it shows a list through
 * StorageAdapter. A tap there updates seletedIndex, redraws the rows and saves the new root. With
 * a single root the list is hidden and the hint says the location cannot be changed.
 */
package com.telmerex.imusic.controller.set;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.FileUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

import java.util.List;

public class StoragePathChooseActivity extends BaseActivity{
	private TextView storagePath;
	private ListView storagePathListView;
	private TextView hint;
	private ImageView sdcardImg;
	private LinearLayout multiSdcardPathLL;
	private List<String> storagePathList;
	/**
	 * Position of the saved root in storagePathList; stays -1 if the saved path matches no entry,
	 * so no row shows the tick.
	 */
	private int seletedIndex = -1;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("歌曲存储位置");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sdcard);
		initViews();
		initData();
	}
	
	private void initViews(){
		storagePath = (TextView) findViewById(R.id.current_sdcard_location_textview);
		storagePathListView = (ListView) findViewById(R.id.sdcard_path_listview);
		hint = (TextView) findViewById(R.id.sdcard_hint_textview);
		sdcardImg = (ImageView) findViewById(R.id.img_single_sdcard);
		multiSdcardPathLL = (LinearLayout) findViewById(R.id.multi_sdcard_path_ll);
		
	}
	
	private void initData(){
		storagePathList = FileUtils.getStoragePathList(this);
		// The first root is the default when nothing has been saved, so storagePathList must hold
		// at least one entry.
		String savedPath = SharedPreferencesUtil.getStringConfig(StoragePathChooseActivity.this.getApplicationContext(), "imusic", "storagePath", storagePathList.get(0));
		storagePath.setText("当前位置:" + savedPath + "/iting");
		
		if(storagePathList.size() >1){
			storagePathListView.setAdapter(new StorageAdapter(this, storagePathList));
			// Finds which row matches the saved path so the adapter can tick it; the first match
			// wins.
			for(int i = 0; i <storagePathList.size(); i++){
				if(savedPath.equals(storagePathList.get(i))){
					seletedIndex = i;
					System.out.println("===>>>seleredIndex：" + i);
					break;
				}
			}
			
			storagePathListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Tapping the row that is already selected does nothing, which avoids a
					// needless redraw and save.
					if(seletedIndex != position){
						seletedIndex = position;
						((BaseAdapter)storagePathListView.getAdapter()).notifyDataSetChanged();
						
						refreshCurrentStoragePathInfo();
						// Saves the raw root without "/iting", which is the same form initData
						// reads back and compares against the list.
						SharedPreferencesUtil.setConfig(StoragePathChooseActivity.this.getApplicationContext(), "imusic", "storagePath", storagePathList.get(seletedIndex));
						
					}
					
				}
			});
	
			sdcardImg.setVisibility(View.GONE);
			multiSdcardPathLL.setVisibility(View.VISIBLE);
		}else{
			sdcardImg.setVisibility(View.VISIBLE);
			multiSdcardPathLL.setVisibility(View.GONE);
			
		}
		
		if(storagePathList.size()>1){
			hint.setText("提示:修改存储位置后，下载和缓存的歌曲将保存在对应SD卡的iting文件夹中。");	
		}else{
			hint.setText("提示:只检测到一张可以存储的SD卡，不能修改存储位置。");	
		}
		
	}
	
	class StorageAdapter extends BaseAdapter{

		private List<String> data;
		private Context context;
		
		public StorageAdapter(Context context, List<String> data) {
			this.data = data;
			this.context = context;
		}
		@Override
		public int getCount() {
			return data!=null?data.size():0;
		}

		@Override
		public Object getItem(int position) {
			return data!=null?data.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.setting_sdcard_item, null);
				holder = new Holder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_sdcard_icon);
				holder.imgSeleted = (ImageView) convertView.findViewById(R.id.img_sdcard_selected);
				holder.sdcardTV = (TextView) convertView.findViewById(R.id.sdcard_selected_textview);
				holder.sdcardInfoTV = (TextView) convertView.findViewById(R.id.sdcard_info_textview);
				holder.sdcardProgressBar = (ProgressBar) convertView.findViewById(R.id.sdcard_progressbar);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final String path = data.get(position);
			// Position 0 is always labelled as the standard card and later positions as extended
			// cards, so the list's order decides the labels.
			if(position == 0){
				holder.imgIcon.setImageResource(R.drawable.icon_phone);
				holder.sdcardTV.setText("存储到标准SD卡");
				// This visibility is only provisional; the seletedIndex check below sets the tick
				// for the row in the end.
				holder.imgSeleted.setVisibility(View.VISIBLE);
			}else{
				holder.imgIcon.setImageResource(R.drawable.icon_sdcard);
				holder.sdcardTV.setText("存储到扩展SD卡");
				holder.imgSeleted.setVisibility(View.INVISIBLE);
			}
			holder.sdcardInfoTV.setText(FileUtils.getStorageInfo(path));
			
			// Usage is worked out from block counts, so the block size cancels out.
			StatFs sFs = new StatFs(path);
			long totalBlocks = sFs.getBlockCount();
			long availableBlocks = sFs.getAvailableBlocks();
			long usedBlocks = totalBlocks - availableBlocks;
			
			holder.sdcardProgressBar.setMax(100);
			// Multiplying in long before dividing keeps the percentage exact; for example 1000
			// total and 250 available blocks gives 750 used, and 100*750/1000 = 75.
			int usedProgress = (int) ((100 * usedBlocks)/totalBlocks);
			holder.sdcardProgressBar.setProgress(usedProgress);
			
			if(position == seletedIndex){
				holder.imgSeleted.setVisibility(View.VISIBLE);

			}else{
				holder.imgSeleted.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	
	class Holder{
		ImageView imgIcon;
		ImageView imgSeleted;
		TextView sdcardTV;
		TextView sdcardInfoTV;
		ProgressBar sdcardProgressBar;
	}

	/**
	 * Shows the chosen root with "/iting" appended, matching the text initData builds for the
	 * saved path.
	 */
	void refreshCurrentStoragePathInfo() {
		String path = storagePathList.get(seletedIndex) + "/iting";
		storagePath.setText("当前位置:" + path);
	}
}
