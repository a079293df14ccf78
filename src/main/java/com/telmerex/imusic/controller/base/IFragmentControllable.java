/*
 * Contract for a host that adds, removes and replaces fragments, with distinct slide-in variants,
 * and exposes its FragmentManager.
 */
package com.telmerex.imusic.controller.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface IFragmentControllable {
	
	void addFragment(Fragment fragment);

	void addFragmentButtomToTop(Fragment fragment);
	
	void addFragmentRightToLeft(Fragment fragment);

	void removeFragment(Fragment fragment);

	void replaceCurrentFragment(Fragment fragment);

	FragmentManager getFragmentMgr();
	 
}
