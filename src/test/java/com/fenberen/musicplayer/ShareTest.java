package com.fenberen.musicplayer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void explore() throws Exception {
        AppRunner r = new AppRunner();
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);
        Activity home = r.current();
        r.runUntil(() -> AppRunner.find(home.getWindow().getDecorView(), "Paper Boats") != null, 15000);
        View song = AppRunner.find(home.getWindow().getDecorView(), "Paper Boats");
        System.out.println("SONG " + song + " " + android.os.SystemClock.uptimeMillis() + AppRunner.texts(home.getWindow().getDecorView()));
        View row = song;
        while (!(row instanceof com.fenberen.musicplayer.ui.groupitem.Recommand_NewMusics)) row = (View) row.getParent();
        row.findViewById(R.id.imgmore).performClick();
        r.run(500);
        AppRunner.tap(AppRunner.find(home.getWindow().getDecorView(), "分享"));
        r.run(500);
        String[] items = {"朋友圈", "微信好友", "易信", "新浪微博", "QQ好友"};
        for (String it : items) {
            View v = AppRunner.find(home.getWindow().getDecorView(), it);
            System.out.println("ITEM " + it + " " + v);
        }
        AppRunner.tap(AppRunner.find(home.getWindow().getDecorView(), "朋友圈"));
        r.run(1000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.imgmore).performClick();
        r.run(500);
        AppRunner.tap(AppRunner.find(home.getWindow().getDecorView(), "分享"));
        r.run(500);
        AppRunner.tap(AppRunner.find(home.getWindow().getDecorView(), "新浪微博"));
        r.run(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Dialog d = AppRunner.latestDialog();
        if (d != null) System.out.println("DIALOG " + AppRunner.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.btnOk).performClick();
        r.run(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + r.current());
        row.findViewById(R.id.imgmore).performClick();
        r.run(500);
        AppRunner.tap(AppRunner.find(home.getWindow().getDecorView(), "分享"));
        r.run(500);
        AppRunner.tap(AppRunner.find(home.getWindow().getDecorView(), "QQ好友"));
        r.run(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Activity share = r.start(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("musicplayer://x?action=share_music&resId=1003&songName=x&singerName=y")).setClassName(r.app, "com.fenberen.musicplayer.ui.WelcomeActivity"));
        r.runUntil(() -> r.current() instanceof com.fenberen.musicplayer.share.weibo.APPShareActivity, 15000);
        r.run(1000);
        System.out.println("SCREEN " + r.current() + AppRunner.texts(r.current().getWindow().getDecorView()));
        Activity sa = r.current();
        sa.findViewById(R.id.RelativeLayout05).performClick();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(r.app).peekNextStartedActivity();
        System.out.println("CHOOSER " + chooser + " " + (chooser == null ? null : chooser.getExtras()));
        r.run(1000);
        sa.findViewById(R.id.RelativeLayout03).performClick();
        r.run(500);
        Dialog d2 = AppRunner.latestDialog();
        System.out.println("DIALOG " + AppRunner.texts(d2.getWindow().getDecorView()));
        d2.findViewById(R.id.btnOk).performClick();
        r.run(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + r.current());
    }
}
