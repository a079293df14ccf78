package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Job 12: the colour ring tab (browse, preview, order), my rings, call / SMS / alarm rings, colour ring management. */
@RunWith(RobolectricTestRunner.class)
public class ColorRingTest {

    /** Launcher, notice accepted, home; then the colour ring tab with its first category loaded. */
    private static Activity ringTab(AppRunner r) throws Exception {
        r.forgetEarlierTests();
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);
        Activity home = r.current();
        home.findViewById(R.id.cr_btn_ll).performClick();
        r.runUntil(() -> ((ViewGroup) home.findViewById(R.id.ring_music_ll)).getChildCount() > 0, 10000);
        return home;
    }

    private static View row(Activity home, int i) {
        return ((ViewGroup) home.findViewById(R.id.ring_music_ll)).getChildAt(i);
    }

    private static String media(AppRunner r, String file) {
        return "http://127.0.0.1:" + r.server.port() + "/media/" + file;
    }

    /** 设为彩铃 without an account asks to bind a phone; the code the server sent signs the user in. */
    private static void signIn(AppRunner r, View row, String mobile) throws Exception {
        row.findViewById(R.id.ringsetting_ring).performClick();
        r.run(300);
        Dialog bind = AppRunner.latestDialog();
        assertEquals("绑定手机号", AppRunner.texts(bind.getWindow().getDecorView()).get(0));
        ((EditText) bind.findViewById(R.id.mobile)).setText(mobile);
        bind.findViewById(R.id.btn_random_code).performClick();
        r.runUntil(() -> "短信验证码获取成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        ((EditText) bind.findViewById(R.id.random_code)).setText(r.server.sentCode(mobile));
        AppRunner.find(bind.getWindow().getDecorView(), "提交").performClick();
        r.runUntil(() -> "001".equals(ZXUserUtil.getLastUser().getSpid()), 5000);
        assertEquals(mobile, ZXUserUtil.getLastUser().getPhone());
    }

    @Test
    public void ringTabListsPreviewsAndSetsTheCallRing() throws Exception {
        AppRunner r = new AppRunner();
        List<ShadowMediaPlayer> players = AppRunner.mediaPlayers(60000);
        Activity home = ringTab(r);
        assertEquals("最新", AppRunner.texts(home.findViewById(R.id.ring_classify_tx)).get(0));
        assertEquals(List.of("01", "晨光", "林一", "02", "雨后", "苏晴", "03", "星河", "晨星乐队", "04", "Paper Boats", "Emma Hart"),
                AppRunner.texts(home.findViewById(R.id.ring_music_ll)));

        // a tap plays the row's ring clip and opens its ring buttons
        row(home, 1).performClick();
        r.runUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(media(r, "ring9003.mp3")), playing.getDataSource());
        assertEquals(List.of("雨后", "苏晴", "设为彩铃", "来电铃声", "短信铃声", "闹钟铃声"), AppRunner.texts(row(home, 1)));

        // the ring is downloaded and becomes the device's call ring
        row(home, 1).findViewById(R.id.ringsetting_phone).performClick();
        r.runUntil(() -> "来电铃声设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(r.app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("雨后", RingAbilityUtil.getDefaultPhoneRingTittle(r.app));

        // when a ring ends, the next row's ring plays
        playing.invokeCompletionListener();
        r.runUntil(() -> players.get(players.size() - 1) != playing
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals(DataSource.toDataSource(media(r, "ring9005.mp3")), players.get(players.size() - 1).getDataSource());
        assertEquals(List.of("星河", "晨星乐队", "设为彩铃", "来电铃声", "短信铃声", "闹钟铃声"), AppRunner.texts(row(home, 2)));

        // another category lists its own rings
        home.findViewById(R.id.ring_classify_ll).performClick();
        home.findViewById(R.id.ring_hot).performClick();
        r.runUntil(() -> AppRunner.texts(home.findViewById(R.id.ring_music_ll)).size() == 6, 5000);
        assertEquals(List.of("01", "Paper Boats", "Emma Hart", "02", "星河", "晨星乐队"), AppRunner.texts(home.findViewById(R.id.ring_music_ll)));
        assertEquals("最热", AppRunner.texts(home.findViewById(R.id.ring_classify_tx)).get(0));
    }

    /** Ordering needs a bound phone, then the colour ring service; billing refuses to open it. */
    @Test
    public void orderAsksForAPhoneThenOpeningTheServiceIsRefused() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = ringTab(r);
        signIn(r, row(home, 0), "18900000001");

        row(home, 0).findViewById(R.id.ringsetting_ring).performClick();
        r.run(300);
        Dialog open = AppRunner.latestDialog();
        assertEquals(List.of("温馨提示", "开通彩铃，任意设置个性彩铃。", "资源:5元/月"),
                AppRunner.texts(open.getWindow().getDecorView()).subList(0, 3));
        open.findViewById(R.id.okBtn).performClick();
        r.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("开通彩铃业务"), 5000);
        assertEquals("开通彩铃业务扣费未成功，订购没有完成", ShadowToast.getTextOfLatestToast());
        assertFalse(ZXUserUtil.getLastUser().isCRBTUser());
    }
}
