package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenberen.musicplayer.ui.groupitem.Element_LocalRingMusic;
import com.fenberen.musicplayer.ui.groupitem.Element_RecommandRings;
import com.fenberen.musicplayer.ui.ring.Lib_LocalRingSetting;
import com.fenberen.musicplayer.ui.ring.Lib_RecommandColorring;
import com.fenberen.musicplayer.ui.ring.Lib_RingRecommand;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The colour ring tab (browse, preview, order), my rings, call / SMS / alarm rings, colour ring management. */
@RunWith(FreshAppRunner.class)
public class ColorRingTest {

    /** Launcher, notice accepted, home; then the colour ring tab with its first category loaded. */
    private static Activity ringTab(AppRunner r) throws Exception {
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);
        Activity home = r.current();
        home.findViewById(R.id.cr_btn_ll).performClick();
        r.runUntil(10000, () -> ((ViewGroup) home.findViewById(R.id.ring_music_ll)).getChildCount() > 0);
        return home;
    }

    private static View row(Activity home, int i) {
        return ((ViewGroup) home.findViewById(R.id.ring_music_ll)).getChildAt(i);
    }

    private static String media(AppRunner r, String file) {
        return "http://127.0.0.1:" + r.server.port() + "/media/" + file;
    }

    /** The view of the screen (fragment) on top of home. */
    private static View top(Activity home) {
        List<Fragment> all = ((FragmentActivity) home).getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; ; i--) {
            if (all.get(i) != null && all.get(i).getView() != null) {
                return all.get(i).getView();
            }
        }
    }

    /** The first view of the given type under root. */
    private static <T> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A ringtone the device has, as its media store lists it. */
    private static Uri deviceRingtone(AppRunner r, String title) {
        return deviceSound(r, title, "Ringtones/", MediaStore.Audio.Media.IS_RINGTONE);
    }

    /** A sound of the given kind (IS_RINGTONE, IS_NOTIFICATION) in its folder on the device, as its media store lists it. */
    private static Uri deviceSound(AppRunner r, String title, String folder, String kind) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".mp3");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.Audio.Media.TITLE_KEY, title);
        v.put(kind, true);
        return r.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** 设为彩铃 without an account asks to bind a phone; the code the server sent signs the user in. */
    private static void signIn(AppRunner r, View row, String mobile) throws Exception {
        row.findViewById(R.id.ringsetting_ring).performClick();
        r.run(300);
        Dialog bind = AppRunner.latestDialog();
        assertEquals("绑定手机号", AppRunner.texts(bind.getWindow().getDecorView()).get(0));
        ((EditText) bind.findViewById(R.id.mobile)).setText(mobile);
        bind.findViewById(R.id.btn_random_code).performClick();
        r.runUntil(5000, () -> "短信验证码获取成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) bind.findViewById(R.id.random_code)).setText(r.server.sentCode(mobile));
        AppRunner.withText(bind.getWindow().getDecorView(), "提交").performClick();
        r.runUntil(5000, () -> "001".equals(ZXUserUtil.getLastUser().getSpid()));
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
        r.runUntil(5000, () -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        ShadowMediaPlayer playing = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(media(r, "ring9003.mp3")), playing.getDataSource());
        assertEquals(List.of("雨后", "苏晴", "设为彩铃", "来电铃声", "短信铃声", "闹钟铃声"), AppRunner.texts(row(home, 1)));

        // the ring is downloaded and becomes the device's call ring
        row(home, 1).findViewById(R.id.ringsetting_phone).performClick();
        r.runUntil(5000, () -> "来电铃声设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(r.app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("雨后", RingAbilityUtil.getDefaultPhoneRingTittle(r.app));

        // when a ring ends, the next row's ring plays
        playing.invokeCompletionListener();
        r.runUntil(5000, () -> players.get(players.size() - 1) != playing
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(media(r, "ring9005.mp3")), players.get(players.size() - 1).getDataSource());
        assertEquals(List.of("星河", "晨星乐队", "设为彩铃", "来电铃声", "短信铃声", "闹钟铃声"), AppRunner.texts(row(home, 2)));

        // another category lists its own rings
        home.findViewById(R.id.ring_classify_ll).performClick();
        home.findViewById(R.id.ring_hot).performClick();
        r.runUntil(5000, () -> AppRunner.texts(home.findViewById(R.id.ring_music_ll)).size() == 6);
        assertEquals(List.of("01", "Paper Boats", "Emma Hart", "02", "星河", "晨星乐队"), AppRunner.texts(home.findViewById(R.id.ring_music_ll)));
        assertEquals("最热", AppRunner.texts(home.findViewById(R.id.ring_classify_tx)).get(0));
    }

    /** Without a network a ring is not previewed; without the server a category shows the failure view. */
    @Test
    public void withoutNetworkNoPreviewWithoutServerTheListFails() throws Exception {
        AppRunner r = new AppRunner();
        List<ShadowMediaPlayer> players = AppRunner.mediaPlayers(60000);
        Activity home = ringTab(r);
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) r.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        net.clearAllNetworks();
        net.setActiveNetworkInfo(null);

        row(home, 0).performClick();
        r.run(300);
        assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertTrue(players.isEmpty());
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.ring_setting_ll).getVisibility());

        r.server.stop();
        home.findViewById(R.id.ring_classify_ll).performClick();
        home.findViewById(R.id.ring_fashion).performClick();
        r.runUntil(5000, () -> home.findViewById(R.id.loading_faile_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.ring_music_ll).getVisibility());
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
        r.runUntil(5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("开通彩铃业务"));
        assertEquals("开通彩铃业务扣费未成功，订购没有完成", ShadowToast.getTextOfLatestToast());
        assertFalse(ZXUserUtil.getLastUser().isCRBTUser());
    }

    /** My rings: the notification ring from the recommended rings, the call ring from the device's own ringtones, then the notification ring from its notification sounds. */
    @Test
    public void myRingsSetsRingsFromRecommendedAndDeviceRingtones() throws Exception {
        AppRunner r = new AppRunner();
        List<ShadowMediaPlayer> players = AppRunner.mediaPlayers(60000);
        Activity home = ringTab(r);
        deviceRingtone(r, "Bell");
        String chimeId = deviceRingtone(r, "Chime").getLastPathSegment();
        deviceSound(r, "Ding", "Notifications/", MediaStore.Audio.Media.IS_NOTIFICATION);
        home.findViewById(R.id.my_ring_ll).performClick();
        r.run(500);
        View myRings = top(home);
        assertEquals("我的铃声", AppRunner.texts(myRings).get(0));
        assertEquals(View.GONE, myRings.findViewById(R.id.mycolorring_rl).getVisibility()); // not signed in

        // notification ring: the recommended rings of that kind, one set
        myRings.findViewById(R.id.mymsgring_rl).performClick();
        r.runUntil(5000, () -> first(top(home), Element_RecommandRings.class) != null);
        View msgPage = top(home);
        assertEquals("通知铃声设置", AppRunner.texts(msgPage).get(0));
        assertEquals(List.of("晨光", "林一", "设置"), AppRunner.texts(first(msgPage, Lib_RingRecommand.class)));
        first(msgPage, Element_RecommandRings.class).findViewById(R.id.coloring_order_tv).performClick();
        r.runUntil(5000, () -> "通知铃声设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("晨光", RingAbilityUtil.getDefaultMsgRingTittle(r.app));
        msgPage.findViewById(R.id.title_icon).performClick();
        r.run(500);
        assertEquals("晨光", AppRunner.texts(myRings.findViewById(R.id.mymsgring_text)).get(0));

        // call ring: the device's ringtones, one previewed and chosen
        myRings.findViewById(R.id.myphonering_rl).performClick();
        r.runUntil(5000, () -> first(top(home), Lib_LocalRingSetting.class) != null);
        View callPage = top(home);
        callPage.findViewById(R.id.rltittleBtn2).performClick();
        r.run(300);
        Lib_LocalRingSetting local = first(callPage, Lib_LocalRingSetting.class);
        List<String> names = AppRunner.texts(local); // the media store stand-in answers both volumes from one table
        assertTrue(names.containsAll(List.of("Bell", "Chime")));
        assertFalse(names.contains("晨光")); // a notification, not a ringtone
        View chime = ((ViewGroup) local.findViewById(R.id.ring_music_ll)).getChildAt(names.indexOf("Chime") / 2);
        chime.performClick();
        r.run(300);
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        assertTrue(preview.getDataSource().equals(DataSource.toDataSource(r.app, Uri.parse("content://media/external/audio/media/" + chimeId)))
                || preview.getDataSource().equals(DataSource.toDataSource(r.app, Uri.parse("content://media/internal/audio/media/" + chimeId))));
        chime.findViewById(R.id.fixed_selector_normal).performClick();
        r.run(300);
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("Chime", RingAbilityUtil.getDefaultPhoneRingTittle(r.app));
        chime = ((ViewGroup) local.findViewById(R.id.ring_music_ll)).getChildAt(names.indexOf("Chime") / 2);
        assertEquals(View.VISIBLE, chime.findViewById(R.id.fixed_selector_select).getVisibility());
        callPage.findViewById(R.id.title_icon).performClick();
        r.run(500);
        assertEquals("Chime", AppRunner.texts(myRings.findViewById(R.id.myphonering_text)).get(0));

        // notification ring again: the device's notification sounds (each twice, as above), the current one marked; one chosen
        myRings.findViewById(R.id.mymsgring_rl).performClick();
        r.runUntil(5000, () -> first(top(home), Lib_LocalRingSetting.class) != null);
        View msgAgain = top(home);
        msgAgain.findViewById(R.id.rltittleBtn2).performClick();
        r.run(300);
        Lib_LocalRingSetting sounds = first(msgAgain, Lib_LocalRingSetting.class);
        assertEquals(List.of("Ding", "设置", "Ding", "设置", "晨光", "晨光"), AppRunner.texts(sounds));
        ((ViewGroup) sounds.findViewById(R.id.ring_music_ll)).getChildAt(0).findViewById(R.id.fixed_selector_normal).performClick();
        r.run(300);
        assertEquals("Ding", RingAbilityUtil.getDefaultMsgRingTittle(r.app));
        assertEquals(List.of("Ding", "Ding", "晨光", "设置", "晨光", "设置"), AppRunner.texts(sounds));
    }

    /** A colour ring subscriber: ordering shows the ring's price and billing refuses it; management sets the play mode. */
    @Test
    public void subscriberOrderIsRefusedAndManagementSetsThePlayMode() throws Exception {
        AppRunner r = new AppRunner();
        r.server.setCrbtUserForTests("18900000002");
        Activity home = ringTab(r);
        signIn(r, row(home, 0), "18900000002");
        r.runUntil(5000, () -> ZXUserUtil.getLastUser().isCRBTUser());

        row(home, 0).findViewById(R.id.ringsetting_ring).performClick();
        r.runUntil(5000, () -> AppRunner.latestDialog() != null);
        Dialog order = AppRunner.latestDialog();
        List<String> offer = AppRunner.texts(order.getWindow().getDecorView());
        assertTrue(offer.toString(), offer.get(1).contains("晨光") && offer.get(2).contains("2") && offer.get(3).contains("2027-12-31"));
        order.findViewById(R.id.okBtn).performClick();
        r.runUntil(5000, () -> "扣费未成功，订购没有完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("扣费未成功，订购没有完成", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.my_ring_ll).performClick();
        r.run(500);
        View myRings = top(home);
        assertEquals(View.GONE, myRings.findViewById(R.id.open_coloring).getVisibility());
        myRings.findViewById(R.id.mycolorring_rl).performClick();
        r.run(500);
        View manage = top(home);
        assertEquals("彩铃设置", AppRunner.texts(manage).get(0));
        r.runUntil(5000, () -> AppRunner.texts(first(manage, Lib_RecommandColorring.class)).size() > 0);
        assertEquals(List.of("雨后", "苏晴", "设置", "晨光", "林一", "设置"), AppRunner.texts(first(manage, Lib_RecommandColorring.class)));
        manage.findViewById(R.id.rltittleBtn2).performClick();
        r.runUntil(5000, () -> manage.findViewById(R.id.fixed_selector_select).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.ran_selector_normal).getVisibility()); // the server's mode: fixed
        manage.findViewById(R.id.ran_selector_normal).performClick();
        r.runUntil(5000, () -> manage.findViewById(R.id.ran_selector_select).getVisibility() == View.VISIBLE);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.fixed_selector_normal).performClick();
        r.runUntil(5000, () -> manage.findViewById(R.id.fixed_selector_select).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manage.findViewById(R.id.ran_selector_select).getVisibility());
    }
}
