/*
 * Builds each fragment's view from a shared base layout that has a title container above a content
 * container. onCreateView inflates that layout and looks up both containers. If isShowTitleBar
 * allows it, it then builds a TitleBarImpl, applies any stored title, sends back-icon taps to
 * backClick and lets the subclass configure the bar. Last, it puts the subclass's createView
 * result into the content container. backClick removes this fragment when others remain in its
 * FragmentManager, and finishes a hosting FullActivity when this is its tagged top fragment;
 * onDestroy unbinds drawables and drops view references.
 */
package com.telmerex.imusic.controller.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.titleBar.TitleBarImpl;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.base.FullActivity;

import java.util.List;

public abstract class BaseFragment extends Fragment {
	public final String TAG = "BaseFragment";
	private LinearLayout mView;
	private LinearLayout titleContainer; // titleBar的容器
	private LinearLayout contentContainer; // content的容器
	/**
	 * Null unless onCreateView ran with isShowTitleBar true, and null again after onDestroy.
	 */
	private TitleBar titleBar;
	/**
	 * Kept so that a title set before the bar exists is applied when onCreateView builds it.
	 */
	private String mTitle;

	public TitleBar getTitleBar() {
		return titleBar;
	}

	/**
	 * The title is always stored; it reaches the bar now only if the bar exists, otherwise
	 * onCreateView applies it later.
	 */
	public void setTitle(String title) {
		this.mTitle = title;
		if (titleBar != null) {
			titleBar.setTitle(title);
		} else {
			Log.d(TAG, "titleBar in null when setTitle");
		}
	}

	// 子类需要重写的方法
	public abstract void initTitleBar(TitleBar titleBar);

	// 子类需要重写的方法
	public abstract boolean isShowTitleBar();

	// 子类需要重写的方法
	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 System.out.println("BaseFragment");
		// 设置布局
		mView = (LinearLayout) inflater.inflate(R.layout.base_fragment, null,
				false);
		// Must run first: it fills titleContainer and contentContainer, which every step below
		// uses.
		initViews(mView);
		
		if (isShowTitleBar()) { // 需要显示标题栏
			Context context;
			// When this activity is embedded in a parent activity, the bar is built with the
			// parent as its Context; otherwise the activity itself is used.
			if (getActivity().getParent() != null) {
				context = getActivity().getParent();
			} else {
				context = getActivity();
			}
			// 创建TitleBar
			titleBar = new TitleBarImpl(context);
			titleBar.setTitle(mTitle);
			titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {

				@Override
				public void onBackIconClick() {
					backClick();
				}
			});
			// The subclass hook runs after the title and back listener are set, so it can override
			// either.
			initTitleBar(titleBar);
			titleContainer.setVisibility(View.VISIBLE);

			View view = titleBar.getView();
			if (view != null) {
				// Clearing first leaves the title bar view as the container's only child.
				titleContainer.removeAllViews();
				titleContainer.addView(view);
				// 设置标题栏的宽度
				view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				Log.d(TAG, "titleBar view is null when add to titleContainer");
			}
		} else { // 不需要显示标题栏
			titleContainer.setVisibility(View.GONE);
		}
		// 添加内容到布局中
		View contentLayout = createView(inflater, container, savedInstanceState);
		// A null from createView leaves the content container as the base layout defined it.
		if(contentLayout != null) {
			contentContainer.setBackgroundColor(Color.WHITE);
			contentContainer.removeAllViews();
			contentContainer.addView(contentLayout);
			// After addView the child has layout params, so width and height can be forced to fill
			// the container.
			contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return mView;
	}

	private void initViews(View view) {
		titleContainer = (LinearLayout) view.findViewById(R.id.title_ll);
		contentContainer = (LinearLayout) view.findViewById(R.id.content_ll);	
		// setOnClickListener, even with null, marks the root clickable, so taps on empty areas are
		// consumed instead of reaching views underneath.
		mView.findViewById(R.id.base_fragment_ll).setOnClickListener(null);
	}

	/**
	 * Only toggles visibility; the null check covers calls before onCreateView or after onDestroy.
	 */
	public void showTitleBar() {
		if (titleContainer != null) {
			titleContainer.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitleBar() {
		if (titleContainer != null) {
			titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-inserts the bar's current view after it changes; titleBar must be non-null, which holds
	 * only when isShowTitleBar returned true.
	 */
	public void notifyTitleBarChanged() {
		if (titleContainer != null) {
			titleContainer.removeAllViews();
			titleContainer.addView(titleBar.getView());
		}
	}

	/************************ 回退的相关方法 ***************************************/
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key is consumed (true); any other key returns false so the caller can
		// handle it.
		boolean isBackBtnPress = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBackBtnPress = true;
			backClick();
		}
		return isBackBtnPress;
	}

	public void backClick() {
		//左上角返回键
		List<Fragment> items = getFragmentManager().getFragments();
		// Removes itself only when the manager lists more than one fragment, e.g. two listed means
		// this one is removed, one listed means it stays.
		if(items.isEmpty() == false && items.size() > 1){
			AppUtils.hideInputKeyboard(getActivity());
			getFragmentManager().beginTransaction().remove(this).commit();
		}
		//fragment已经是FullActivity中的最上层
		Fragment fragment = getFragmentManager()
				.findFragmentByTag(FullActivity.TAG);
		// Checked regardless of the removal above: if this fragment is the one tagged
		// FullActivity.TAG in a FullActivity, the whole activity closes.
		if (getActivity() instanceof FullActivity && fragment != null
				&& this == fragment) {
			getActivity().finish();
		}
	}

	 

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("===>>>onDestroy  "+this);
		// Tears down the view tree so the fragment keeps no references to views or drawables after
		// destruction.
		if (mView != null) {
			unbindDrawables(mView);
			mView.destroyDrawingCache();
			
			mView.removeAllViews();
			mView = null;
		}

		titleBar = null;
		if(contentContainer != null) {
			contentContainer.destroyDrawingCache();
			contentContainer.removeAllViews();
			contentContainer = null;
		}
		
		if(titleContainer != null) {
			titleContainer.destroyDrawingCache();
			titleContainer.removeAllViews();
			titleContainer = null;
		}
		
		System.gc();
		Runtime.getRuntime().gc();
		
		super.onDestroy();
	}
	 
	@Override
	public void onDetach() {
		System.out.println("===>>>onDetach  "+this);
		
		super.onDetach();
	}
	
	/**
	 * Recurses depth first, clearing each background drawable's callback before children are
	 * removed. AdapterView is skipped for removeAllViews because AdapterView throws
	 * UnsupportedOperationException from that call.
	 */
	private void unbindDrawables(View view) { 
		if(view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            	unbindDrawables(((ViewGroup) view).getChildAt(i));
		    }
            
            if(view instanceof AdapterView<?>) {
            	view.destroyDrawingCache();
            } else {
            	((ViewGroup) view).removeAllViews();
            }
        }
	}

}
