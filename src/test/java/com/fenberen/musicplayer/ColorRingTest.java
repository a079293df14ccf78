package com.fenberen.musicplayer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorRingTest {
    @Test
    public void explore() throws Exception {
        AppRunner r = new AppRunner();
        List<ShadowMediaPlayer> players = AppRunner.mediaPlayers(60000);
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);
        Activity home = r.current();
        home.findViewById(R.id.cr_btn_ll).performClick();
        r.run(1500);
        ViewGroup list = (ViewGroup) home.findViewById(R.id.ring_music_ll);
        System.out.println("ROWS " + list.getChildCount() + " " + AppRunner.texts(list));
        list.getChildAt(0).performClick();
        r.run(1000);
        System.out.println("ROW0 " + AppRunner.texts(list.getChildAt(0)));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        for (ShadowMediaPlayer p : players) System.out.println("PLAYER " + p.getState() + " " + p.getDataSource().hashCode());
        list.getChildAt(0).findViewById(R.id.ringsetting_phone).performClick();
        r.run(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Dialog d = AppRunner.latestDialog();
        if (d != null) System.out.println("DIALOG " + AppRunner.texts(d.getWindow().getDecorView()));
        list.getChildAt(0).findViewById(R.id.ringsetting_ring).performClick();
        r.run(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        d = AppRunner.latestDialog();
        if (d != null) System.out.println("DIALOG " + AppRunner.texts(d.getWindow().getDecorView()));
    }
}
