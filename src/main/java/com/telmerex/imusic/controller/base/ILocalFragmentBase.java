package com.telmerex.imusic.controller.base;

/**
 * A page of the local music screens that reloads its list when the local music data changes.
 */
public interface ILocalFragmentBase {
	void musicDataChanged();
}
