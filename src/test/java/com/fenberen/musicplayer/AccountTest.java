package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.musicplayer.login.LoginActivity;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.ZXUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Account: SMS login, the QQ and Weibo hand-offs, profile, logout, binding a phone number. */
@RunWith(FreshAppRunner.class)
public class AccountTest {
    private static final String MOBILE = "18912345678";

    /** Launches the app and opens the Mine tab. */
    private static Activity mine(AppRunner r) throws Exception {
        Activity home = r.launchHome();
        home.findViewById(R.id.mine_btn).performClick();
        r.run(300);
        return home;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Mine's login entry opens the login screen; the SMS code the server sent signs the user in. */
    @Test
    public void smsLoginFromMine() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = mine(r);
        assertEquals("登录", ((TextView) home.findViewById(R.id.user)).getText().toString());
        assertFalse(home.findViewById(R.id.month_layout).isShown());
        home.findViewById(R.id.user).performClick();
        assertTrue(r.runUntil(3000, () -> r.current() instanceof LoginActivity));
        Activity login = r.current();

        type(login.getWindow().getDecorView(), R.id.mobile, MOBILE);
        login.findViewById(R.id.btn_random_code).performClick();
        assertTrue(r.toasted("短信验证码获取成功"));
        type(login.getWindow().getDecorView(), R.id.random_code, r.server.sentCode(MOBILE));
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(r.toasted("登录成功！"));
        assertTrue(login.isFinishing());

        r.returnResult(login);
        assertTrue(r.runUntil(3000, () -> MOBILE.equals(((TextView) home.findViewById(R.id.user)).getText().toString())));
        assertEquals(MOBILE, ZXUserUtil.getLastUser().getPhone());
        assertTrue(home.findViewById(R.id.month_layout).isShown());
    }

    /**
     * The login screen refuses a short number, a wrong code and the code of a number it has since been changed from;
     * QQ and Weibo sign-in end in "not installed".
     */
    @Test
    public void loginRefusalsAndHandOffs() throws Exception {
        AppRunner r = new AppRunner();
        mine(r).findViewById(R.id.user).performClick();
        assertTrue(r.runUntil(3000, () -> r.current() instanceof LoginActivity));
        Activity login = r.current();

        type(login.getWindow().getDecorView(), R.id.mobile, "1891234");
        login.findViewById(R.id.btn_random_code).performClick();
        assertTrue(r.toasted("请输入正确手机号！"));
        type(login.getWindow().getDecorView(), R.id.mobile, MOBILE);
        login.findViewById(R.id.btn_random_code).performClick();
        assertTrue(r.toasted("短信验证码获取成功"));
        type(login.getWindow().getDecorView(), R.id.random_code, "0" + r.server.sentCode(MOBILE));
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(r.toasted("验证码错误"));
        type(login.getWindow().getDecorView(), R.id.mobile, "1891234");
        login.findViewById(R.id.btn_random_code).performClick();
        assertEquals("请输入正确手机号！", ShadowToast.getTextOfLatestToast());
        type(login.getWindow().getDecorView(), R.id.random_code, r.server.sentCode(MOBILE));
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(r.toasted("请先获取验证码"));
        assertFalse(login.isFinishing());

        login.findViewById(R.id.qq).performClick();
        assertTrue(r.toasted("errorMsg:QQ is not installederrorDetail:null"));
        login.findViewById(R.id.sina).performClick();
        assertTrue(r.toasted("登录失败,授权异常：Weibo is not installed"));
        assertFalse(login.isFinishing());
        assertNull(ZXUserUtil.getLastUser().getAccount());
    }

    /** The profile of a signed-in user shows the number; logout forgets the user and Mine offers login again. */
    @Test
    public void profileAndLogout() throws Exception {
        ZXUser user = new ZXUser();
        user.setAccount(MOBILE);
        user.setPhone(MOBILE);
        AppRunner r = new AppRunner();
        ZXUserUtil.save(user);
        Activity home = mine(r);
        assertEquals(MOBILE, ((TextView) home.findViewById(R.id.user)).getText().toString());
        home.findViewById(R.id.user).performClick();
        assertTrue(r.runUntil(3000, () -> home.findViewById(R.id.user_mobile) != null));
        assertEquals(MOBILE, ((TextView) home.findViewById(R.id.user_mobile)).getText().toString());

        home.findViewById(R.id.loginout).performClick();
        assertTrue(r.toasted("退出成功"));
        assertNull(ZXUserUtil.getLastUser().getAccount());
        assertTrue(r.runUntil(3000, () -> home.findViewById(R.id.loginout) == null));
        assertEquals("登录", ((TextView) home.findViewById(R.id.user)).getText().toString());
    }

    /** A user signed in through QQ has no number: the profile binds one with the SMS code the server sent. */
    @Test
    public void bindPhoneFromProfile() throws Exception {
        ZXUser user = new ZXUser();
        user.setAccount("9E1F7A55C0D24B7B8E3A6C1F2D4B9A70");
        user.setLoginType(1);
        user.setNickName("小雨");
        AppRunner r = new AppRunner();
        ZXUserUtil.save(user);
        Activity home = mine(r);
        home.findViewById(R.id.user).performClick();
        assertTrue(r.runUntil(3000, () -> home.findViewById(R.id.user_mobile) != null));
        TextView number = home.findViewById(R.id.user_mobile);
        assertEquals("绑定手机号", number.getText().toString());
        assertEquals("小雨", ((TextView) home.findViewById(R.id.user_name)).getText().toString());

        home.findViewById(R.id.send_message).performClick();
        Dialog bind = AppRunner.latestDialog();
        View form = bind.getWindow().getDecorView();
        type(form, R.id.mobile, MOBILE);
        form.findViewById(R.id.btn_random_code).performClick();
        assertTrue(r.toasted("短信验证码获取成功"));
        type(form, R.id.random_code, "0" + r.server.sentCode(MOBILE));
        AppRunner.withText(form, "提交").performClick();
        assertTrue(r.toasted("验证码错误"));
        type(form, R.id.random_code, r.server.sentCode(MOBILE));
        AppRunner.withText(form, "提交").performClick();
        assertTrue(r.toasted("绑定手机号成功"));
        assertEquals(MOBILE, number.getText().toString());
        assertEquals(MOBILE, ZXUserUtil.getLastUser().getPhone());
    }
}
