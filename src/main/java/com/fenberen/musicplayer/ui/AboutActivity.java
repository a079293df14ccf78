package com.fenberen.musicplayer.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

/**
 * The settings' about page: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("关于");
		titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				finish();
			}
		});
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
}
