package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.ffcs.inapppaylib.EMPHelper;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.OpenFreeFlowActivity;
import com.fenberen.musicplayer.ui.OpenHQPackageActivity;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.ui.ThirdPartRingActivity;
import com.fenberen.musicplayer.ui.my.MonthActivity;
import com.fenberen.musicplayer.util.ZXUserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Purchases and packages. The billing answers unpaid: each flow reaches it, nothing is bought and the user
 * is told. The SIM 460030912345678 is the China Telecom number 18912345678 with a 4G plan (the server's records).
 */
@RunWith(FreshAppRunner.class)
public class PurchaseTest {
    private static final String SIM = "460030912345678", MOBILE = "18912345678";

    @After
    public void unpaid() {
        PayTask.setPaidForTests(false);
        EMPHelper.setPaidForTests(false);
    }

    /** Starts the app on a phone with the given SIM (null: none) and signed-in user (null: none) and returns home. */
    private static Activity home(AppRunner r, String sim, String user) throws Exception {
        if (sim != null) {
            shadowOf(r.app.getSystemService(TelephonyManager.class)).setSubscriberId(sim);
        }
        if (user != null) {
            ZXUser u = new ZXUser();
            u.setAccount(user);
            u.setPhone(user);
            ZXUserUtil.save(u);
        }
        return r.launchHome();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Clicks the row or button that shows this text (its nearest ancestor that takes clicks). */
    private static void tap(Activity a, String text) {
        View v = AppRunner.withText(root(a), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs until a screen of this class is on top, and returns it. */
    private static Activity reach(AppRunner r, Class<? extends Activity> cls) throws Exception {
        assertTrue(cls.getSimpleName(), r.runUntil(5000, () -> cls.isInstance(r.current())));
        return r.current();
    }

    /** HQ month: Mine's 乐享会员 → pay by phone bill → the SMS code order is refused; no HQ is unlocked. */
    @Test
    public void hqMonthByPhoneBillIsRefused() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = home(r, SIM, null);
        home.findViewById(R.id.mine_btn).performClick();
        r.run(300);
        home.findViewById(R.id.lx_layout).performClick();
        Activity hq = reach(r, PurchaseActivity.class);
        assertTrue(r.runUntil(5000, () -> AppRunner.texts(root(hq)).contains("应付金额10元，请选择支付方式")));
        hq.findViewById(R.id.alipay_ll).performClick();
        assertTrue(r.toasted("抱歉，请安装支付宝APP"));

        hq.findViewById(R.id.dx_pay_ll).performClick();
        Activity open = reach(r, OpenHQPackageActivity.class);
        open.findViewById(R.id.send_msg).performClick();
        assertTrue(r.toasted("请求验证码成功，请您填写"));
        type(open, R.id.sendedt, "0" + r.server.sentCode(MOBILE));
        open.findViewById(R.id.order_btn).performClick();
        assertTrue(r.toasted("验证码错误"));
        type(open, R.id.sendedt, r.server.sentCode(MOBILE));
        open.findViewById(R.id.order_btn).performClick();
        assertTrue(r.toasted("扣费未成功，订购没有完成"));
        assertFalse(open.isFinishing());
        assertFalse(ZXUserUtil.getLastUser().isHQuser());
    }

    /** Without the SIM of the signed-in number, the phone-bill HQ month is refused; free-flow is only for 4G users. */
    @Test
    public void packagesNeedTheSimAnd4g() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = home(r, null, "18900001111");
        home.findViewById(R.id.mine_btn).performClick();
        r.run(300);
        home.findViewById(R.id.lx_layout).performClick();
        reach(r, PurchaseActivity.class).findViewById(R.id.dx_pay_ll).performClick();
        assertTrue(r.toasted("请使用本机手机号登录。"));

        home.findViewById(R.id.online_btn).performClick();
        assertTrue(r.runUntil(5000, () -> home.findViewById(R.id.freeflow_tips1).hasOnClickListeners()));
        home.findViewById(R.id.freeflow_tips1).performClick();
        Activity flow = reach(r, OpenFreeFlowActivity.class);
        flow.findViewById(R.id.open_free_ll).performClick();
        assertTrue(r.toasted("对不起，免流量只针对电信4G用户。"));
    }

    /** Free-flow: the 4G user's order goes to the in-app billing, which answers unpaid; a paid answer opens it. */
    @Test
    public void freeFlowGoesToTheBilling() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = home(r, SIM, null);
        home.findViewById(R.id.online_btn).performClick();
        assertTrue(r.runUntil(5000, () -> home.findViewById(R.id.freeflow_tips1).hasOnClickListeners()));
        home.findViewById(R.id.freeflow_tips1).performClick();
        Activity flow = reach(r, OpenFreeFlowActivity.class);
        flow.findViewById(R.id.open_free_ll).performClick();
        assertTrue(r.toasted("支付失败：计费服务不可用"));
        assertFalse(ZXUserUtil.getLastUser().isFreeLowUser());
        assertFalse(flow.isFinishing());

        EMPHelper.setPaidForTests(true);
        flow.findViewById(R.id.open_free_ll).performClick();
        assertTrue(r.toasted("支付成功"));
        assertTrue(ZXUserUtil.getLastUser().isFreeLowUser());
        assertTrue(flow.isFinishing());
    }

    /** Data month: Mine's 流量包月 shows the province's package; its SMS code order is refused. */
    @Test
    public void dataMonthIsRefused() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = home(r, SIM, null);
        home.findViewById(R.id.mine_btn).performClick();
        r.run(300);
        assertTrue(home.findViewById(R.id.month_layout).isShown());
        home.findViewById(R.id.month_layout).performClick();
        Activity month = reach(r, MonthActivity.class);
        assertTrue(r.runUntil(5000, () -> AppRunner.texts(root(month)).containsAll(java.util.List.of("只需10元", "广东", "300M"))));
        month.findViewById(R.id.tv_open_1).performClick();
        assertTrue(r.toasted("短信发送成功，请留意短信填入验证码！"));
        type(month, R.id.sendedt, r.server.sentCode(MOBILE));
        month.findViewById(R.id.order_btn).performClick();
        assertTrue(r.toasted("扣费未成功，订购没有完成"));
        assertFalse(month.isFinishing());
    }

    /** Pay album and song: the album screen sells the album and its priced song; Alipay answers unpaid. */
    @Test
    public void albumAndSongPaymentsAreUnpaid() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = home(r, SIM, null);
        home.findViewById(R.id.online_btn).performClick();
        assertTrue(r.runUntil(5000, () -> home.findViewById(R.id.ll2) != null && home.findViewById(R.id.ll2).hasOnClickListeners()));
        home.findViewById(R.id.ll2).performClick();
        assertTrue(r.runUntil(5000, () -> AppRunner.withText(root(home), "风的回声") != null));
        tap(home, "购买");
        Activity album = reach(r, PaySongActivity.class);
        album.findViewById(R.id.sure_order_tv).performClick();
        assertTrue(r.toasted("购买失败，请您再试!"));
        assertFalse(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());

        tap(home, "风的回声"); // a priced song not bought: the purchase dialog instead of the player
        assertTrue(r.runUntil(3000, () -> AppRunner.latestDialog() != null));
        PlayModel playing = MusicPlayManager.getInstance(r.app).getPlayModel();
        assertTrue(playing == null || !"风的回声".equals(playing.musicName));
        AppRunner.latestDialog().findViewById(R.id.purchase_song_ll).performClick();
        assertTrue(r.runUntil(5000, () -> r.current() != album));
        Activity song = reach(r, PaySongActivity.class);
        ShadowToast.reset();
        song.findViewById(R.id.sure_order_tv).performClick();
        assertTrue(r.toasted("购买失败，请您再试!"));
        assertFalse(song.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(song).getResultCode());

        PayTask.setPaidForTests(true);
        song.findViewById(R.id.sure_order_tv).performClick();
        assertTrue(r.toasted("恭喜你 购买成功！"));
        assertEquals(Activity.RESULT_OK, shadowOf(song).getResultCode());
    }

    /** Third-party ring: a China Mobile user's colour ring link opens the operator's order, which is refused. */
    @Test
    public void thirdPartyRingOrderIsRefused() throws Exception {
        AppRunner r = new AppRunner();
        home(r, null, "13812345678");
        r.start(new Intent(Intent.ACTION_VIEW, Uri.parse("musicplayer://open?action=crbt&resId=1003&songName=雨后&singerName=苏晴"))
                .setClass(r.app, com.fenberen.musicplayer.ui.WelcomeActivity.class));
        Activity ring = reach(r, ThirdPartRingActivity.class);
        ring.findViewById(R.id.sendBtn).performClick();
        assertTrue(r.toasted("请您留意短信，填写验证码！"));
        type(ring, R.id.sendedt, r.server.sentCode("13812345678"));
        ring.findViewById(R.id.sure_order_ring).performClick();
        assertTrue(r.toasted("扣费未成功，订购没有完成"));
        assertFalse(ring.isFinishing());
    }
}
