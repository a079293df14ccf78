package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.HomeMainAcitivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class StartTest {
    /** From the launcher, once the first-launch notice is accepted, home shows the mini-player and the three tabs. */
    @Test
    public void launcherReachesHomeAfterTheNotice() throws Exception {
        AppRunner r = new AppRunner();
        r.launch();
        r.run(500);
        assertNotNull("first-launch notice", AppRunner.latestDialog());
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);

        Activity home = r.current();
        assertTrue(home instanceof HomeMainAcitivity);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mini_player).getVisibility());
        assertTrue(home.findViewById(R.id.mini_player).isShown());
        assertEquals("我的", ((TextView) home.findViewById(R.id.mine_btn)).getText().toString());
        assertEquals("在线", ((TextView) home.findViewById(R.id.online_btn)).getText().toString());
        assertEquals("彩铃", ((TextView) home.findViewById(R.id.cr_btn)).getText().toString());
        assertTrue(home.findViewById(R.id.cr_btn).isShown());
    }
}
