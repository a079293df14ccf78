package com.fenberen.musicplayer.ui;

import android.content.Intent;
import android.os.Bundle;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ui.musiclib.Activity_WebViewPage;

/**
 * Shows a web page in an Activity_WebViewPage of its own: the url of the extra
 * web_view_url_extra (or URL) under the title of web_view_title_extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("web_view_url_extra");
		if (url == null) {
			url = intent.getStringExtra("URL");
		}
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("name", intent.getStringExtra("web_view_title_extra"));
		Activity_WebViewPage page = new Activity_WebViewPage();
		page.setArguments(args);
		addFragment(page);
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
	}

	@Override
	public boolean isShowTitleBar() {
		// The page shows its own title bar.
		return false;
	}
}
