/*
 * Shows one caller-supplied fragment full screen without a title bar. startFullActivity parks the
 * fragment in a static field and starts the activity, onCreate adds it under TAG, and onDestroy
 * clears the field. Later fragments go into the same container, and the back key removes those
 * before the activity itself may close.
 */
package com.fenberen.musicplayer.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

/**
 * 类描述：全屏activity
 * 类名称：FullActivity
 */
public class FullActivity extends BaseActivity{
	
	public static String TAG = "FullActivity";
	/**
	 * Hand-off slot between startFullActivity and onCreate; it holds one fragment at a time, so a
	 * second call before onCreate runs replaces the first.
	 */
	private static BaseFragment baseFragment;

	/**
	 * 启动Activity
	 *
	 * @param cxt
	 * @param fragment
	 */
	public static void startFullActivity(Context cxt, BaseFragment fragment) {
		// A null fragment starts nothing and leaves the slot unchanged.
		if (fragment != null) {
			baseFragment = fragment;
			Intent intent = new Intent(cxt, FullActivity.class);
			cxt.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_activity);
		// When recreated from saved state, the fragment manager restores its own fragments, so
		// adding here again would put a second copy in the container.
		if (savedInstanceState == null) {
			addFragment(baseFragment,TAG);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so the static field stops holding the fragment once this activity
		// is destroyed.
		baseFragment = null;
		super.onDestroy();
	}

	@Override
	public void initTitleBar(TitleBar mTitleBar) {

	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果菜单已打开,点击返回只收起菜单,不关闭当前界面
			if (isMenuOpen()) {
				cancelMenu();
				return true;
			} else {
				// 移除后添加的fragment
				FragmentManager fm = getSupportFragmentManager();
				// fragment1 is the one added at start under TAG; fragment2 is the one the manager
				// reports for the container. If fragment B was later added with
				// addFragment(Fragment), fragment2 is B, so B is removed and the key is consumed.
				// If only the tagged fragment is left, the two match and the key goes on to super.
				Fragment fragment1 = fm.findFragmentByTag(TAG);
				Fragment fragment2 = fm.findFragmentById(R.id.full_content_fragment);

				// 如果当前只有fragment1,则关闭此界面.否则关闭fragment2
				if (fragment2 != null && fragment2 != fragment1) {
					fm.beginTransaction().remove(fragment2).commit();
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public FragmentManager getFragmentMgr() {
		return getSupportFragmentManager();
	}
	@Override
	public void replaceCurrentFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.full_content_fragment, fragment).commit();
	}
	@Override
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.full_content_fragment, fragment).commit();
	}
	/**
	 * 添加fragment
	 * 
	 * @param fragment
	 * @param tag
	 */
	public void addFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.full_content_fragment, fragment, tag).commit();
	}
	@Override
	public void removeFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().remove(fragment)
				.commit();
	}

}
