package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenberen.musicplayer.share.weibo.APPShareActivity;
import com.fenberen.musicplayer.share.weibo.SinaWeibo;
import com.fenberen.musicplayer.ui.WelcomeActivity;
import com.fenberen.musicplayer.ui.groupitem.Recommand_NewMusics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sharing a song to share apps (none is installed: the stand-ins say so), the share dialogs and screen. */
@RunWith(FreshAppRunner.class)
public class ShareTest {

    /** The song row's "more" menu, then its 分享 item: the menu of share targets. */
    private static void shareMenu(AppRunner r, View home, View row) throws Exception {
        row.findViewById(R.id.imgmore).performClick();
        r.run(300);
        AppRunner.touch(AppRunner.withText(home, "分享"));
        r.run(300);
    }

    private static boolean toast(String text) {
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void songMenuSharesToAppsThatAreNotInstalled() throws Exception {
        AppRunner r = new AppRunner();
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);
        View home = r.current().getWindow().getDecorView();
        r.runUntil(15000, () -> AppRunner.withText(home, "Paper Boats") != null);
        View row = AppRunner.withText(home, "Paper Boats");
        while (!(row instanceof Recommand_NewMusics)) {
            row = (View) row.getParent();
        }

        shareMenu(r, home, row);
        for (String target : List.of("朋友圈", "微信好友", "易信", "新浪微博", "QQ好友")) {
            assertTrue(target, AppRunner.withText(home, target).isShown());
        }
        AppRunner.touch(AppRunner.withText(home, "朋友圈"));
        r.run(300);
        assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        shareMenu(r, home, row);
        AppRunner.touch(AppRunner.withText(home, "新浪微博"));
        r.runUntil(5000, () -> AppRunner.latestDialog() != null);
        Dialog weibo = AppRunner.latestDialog();
        assertEquals(List.of("分享到新浪微博", "Paper Boats", "Emma Hart"), AppRunner.texts(weibo.getWindow().getDecorView()).subList(0, 3));
        weibo.findViewById(R.id.btnOk).performClick();
        r.runUntil(5000, () -> toast("分享失败,授权异常：Weibo is not installed"));
        assertTrue(r.screens.get(r.screens.size() - 1).get() instanceof SinaWeibo);
        assertTrue(r.current().isFinishing());

        shareMenu(r, home, row);
        AppRunner.touch(AppRunner.withText(home, "QQ好友"));
        r.runUntil(5000, () -> toast("未安装手机QQ客户端"));
        assertEquals("未安装手机QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    /** A share link opens the share screen with the server's data; "more" hands the text on and the server counts it. */
    @Test
    public void shareLinkOpensTheShareScreen() throws Exception {
        AppRunner r = new AppRunner();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("musicplayer://open?action=share_music&resId=4242&songName=x&singerName=y"))
                .setClass(r.app, WelcomeActivity.class);
        r.start(link);
        r.runUntil(15000, () -> toast("歌曲不存在"));
        assertTrue(r.current() instanceof APPShareActivity && r.current().isFinishing()); // nothing to share

        r.start(link.setData(Uri.parse("musicplayer://open?action=share_music&resId=1003&songName=雨后&singerName=苏晴")));
        r.runUntil(15000, () -> r.current() instanceof APPShareActivity && AppRunner.withText(r.current().getWindow().getDecorView(), "苏晴") != null
                && AppRunner.withText(r.current().getWindow().getDecorView(), "加载中,请稍等...") == null); // the server's answer is in
        Activity screen = r.current();
        assertFalse(screen.isFinishing());
        assertEquals(List.of("分享", "雨后", "苏晴", "腾讯微博", "新浪微博", "更多"), AppRunner.texts(screen.getWindow().getDecorView()));

        screen.findViewById(R.id.RelativeLayout05).performClick();
        Intent chooser = shadowOf(r.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享歌曲《雨后》- 苏晴", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        r.runUntil(5000, () -> r.server.count("share1003") == 2); // the link asked once, the share was reported once
        assertEquals(2, r.server.count("share1003"));
    }
}
