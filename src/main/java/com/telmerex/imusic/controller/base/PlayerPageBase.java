package com.telmerex.imusic.controller.base;

import com.telmerex.imusic.model.PlayModel;

/**
 * A page of the player screen's pager; PlayerActivity passes its lifecycle and song changes on.
 */
public interface PlayerPageBase {
	void onResume();

	void onPause();

	void onDestroy();

	void PlayModelChange(PlayModel playModel);
}
