/*
 * Base activity that wraps subclass layouts in a frame with a title bar, a progress overlay and a
 * content container. onCreate installs the progress_base layout, looks up the overlay and
 * container, records screen size and sends back-icon taps to onBackPressed. Afterwards,
 * setContentView calls are redirected into the content container, and helpers show or hide the
 * overlay, throttle clicks and convert dip to pixels.
 */
package com.telmerex.imusic.controller.base;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

public abstract class ProgressBaseActivity extends BaseActivity {

    private LinearLayout contentContainer;
    
    protected int screenHeight; // 屏高px
    protected int screenWidth; // 屏宽px
    
	//防止频繁点击
		private long clickTime=0;
		/**
		 * Rejected calls leave clickTime unchanged, e.g. accepted at 1000 ms, rejected at 1300,
		 * accepted at 1600 because 600 is not under 500.
		 */
		protected boolean checkClickAble(){
			if(System.currentTimeMillis()-clickTime < 500) return false;
			clickTime = System.currentTimeMillis();
			return true;
		}
		
		private  View progress;
		private  TextView progressTxt;
	    private  ProgressBar progressBar;
	    private View hintImg;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Goes to the parent directly, because this class's override would try to add the
			// layout into contentContainer, which is still null here, and drop it.
			super.setContentView(R.layout.progress_base);
			 
			initView();
			getScreenInfo();
			getTitleBar().setOnBackIconClickListener(
					new TitleBar.OnBackIconClickListener() {

						@Override
						public void onBackIconClick() {
							onBackPressed();
						}
					}); 
		}
		private void initView() {
			
			progress = findViewById(R.id.base_progress);
			if(progress != null) {
				// A null listener still makes the overlay clickable, so taps while it shows do not
				// reach the content beneath.
				progress.setOnClickListener(null);
			}
			progressTxt = (TextView) findViewById(R.id.base_progress_txt);
			progressBar = (ProgressBar) findViewById(R.id.base_progressbar);
			contentContainer = (LinearLayout) findViewById(R.id.content_layout);
			hintImg = findViewById(R.id.base_tipimg);
		}
		
		/**
		 * showbar true shows the spinner and hides the hint image, false does the opposite; any
		 * exception, such as views not yet found, is only printed.
		 */
		public void showPregress(String msg,boolean showbar){
			try{
				progress.setVisibility(View.VISIBLE);
				hintImg.setVisibility(showbar?View.GONE:View.VISIBLE);
				progressBar.setVisibility(showbar?View.VISIBLE:View.GONE);
				progressTxt.setText(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public void closePregress(){
			progress.setVisibility(View.GONE); 
		}
		
		public BaseActivity getContext() {
			return this;
		}
		
		@Override
		public void setContentView(int layoutResID) {
			// 替换content部分的布局
			if (R.layout.base_activity != layoutResID) {
				if (contentContainer != null) {
					View contentLayout = LayoutInflater.from(this).inflate(
							layoutResID, null);
					contentContainer.addView(contentLayout);
					contentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
					contentLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				}
			} else {// 使用默认的布局
				super.setContentView(layoutResID); // 切记，不可遗漏此语句，否则容器不存在
			}
		}

		@Override
		public void setContentView(View view) {
			if (contentContainer != null) {
				contentContainer.setBackgroundColor(Color.WHITE);
				contentContainer.addView(view);
				view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			}
		}
		
		@Override
		public boolean isShowTitleBar() {
			return true;
		}
		 
		//dip转像素公式
		public int diptopx(int dip){
			
		     // Rounds to the nearest pixel, e.g. density 1.5 and 10 dip give 10 * 1.5 + 0.5 =
		     // 15.5, cast to 15.
		     float scale = getResources().getDisplayMetrics().density;
		     return (int) (dip * scale + 0.5f);
		}
	/**
	 * 获取屏幕尺寸
	 */
	private void getScreenInfo() {
		// Stores the default display's size in pixels for subclasses.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
}
