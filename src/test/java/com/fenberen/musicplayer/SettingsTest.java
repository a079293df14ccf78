package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayer.lockScreen.LockActivity;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.ui.AboutActivity;
import com.fenberen.musicplayer.ui.PlayListActivity;
import com.fenberen.musicplayer.ui.my.AdviceActivity;
import com.fenberen.musicplayer.ui.my.SysSetFragment;
import com.fenberen.musicplayer.util.AsyncImageLoader;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The sleep timer and the settings, from home → Mine → 睡眠定时 / 设置. */
@RunWith(FreshAppRunner.class)
public class SettingsTest {
    private AppRunner r;
    private Activity home;

    /** Home → Mine. */
    private View mine() throws Exception {
        r = new AppRunner();
        r.simCard(null);
        home = r.launchHome();
        home.findViewById(R.id.mine_btn_ll).performClick();
        r.run(200);
        return home.getWindow().getDecorView();
    }

    /** 睡眠定时: picks a choice of the dialog and confirms it. */
    private void sleepTimer(String choice) throws Exception {
        sleepDialog(choice, "确定");
    }

    /** 睡眠定时: taps these texts of the dialog in turn (choices, then 确定 or 取消). */
    private void sleepDialog(String... taps) throws Exception {
        home.findViewById(R.id.sleep_layout).performClick();
        r.run(200);
        View dialog = AppRunner.latestDialog().getWindow().getDecorView();
        for (String text : taps) {
            AppRunner.tap(dialog, text);
        }
        r.run(200);
    }

    private String sleepLabel() {
        return ((TextView) home.findViewById(R.id.sleep_set)).getText().toString();
    }

    /** A 15 minute sleep timer counts down under Mine and ends the app when it runs out. */
    @Test
    public void sleepTimerEndsTheApp() throws Exception {
        mine();
        assertEquals("关闭", sleepLabel());
        sleepTimer("15分钟后");
        assertTrue(sleepLabel(), sleepLabel().matches("定时关闭\\(14:5\\d\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(sleepLabel(), sleepLabel().matches("定时关闭\\(0[45]:\\d\\d\\)"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("定时关闭(00:00)", sleepLabel());
        assertTrue("the app ended", ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(home.isFinishing());
    }

    /** A choice cancelled is not kept, and 关闭 stops a running timer: the app goes on past its time. */
    @Test
    public void sleepTimerTurnedOff() throws Exception {
        mine();
        sleepDialog("15分钟后", "取消");
        sleepDialog("确定");
        assertEquals("关闭", sleepLabel());
        sleepTimer("30分钟后");
        assertTrue(sleepLabel(), sleepLabel().startsWith("定时关闭(29:"));
        sleepTimer("关闭");
        assertEquals("关闭", sleepLabel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(home.isFinishing());
    }

    /** The settings screen: update check (also with no server), about, advice, clear cache and exit. */
    @Test
    public void settingsFromMine() throws Exception {
        View root = mine();
        home.findViewById(R.id.set_layout).performClick();
        r.run(300);
        assertTrue(AppRunner.topFragment(home) instanceof SysSetFragment);
        String folder = FileUtils.getExternalStoragePath(home) + "/zxmusic";
        assertEquals(folder, ((TextView) home.findViewById(R.id.settings_down_tv)).getText().toString());

        AppRunner.tap(root, "歌曲存储位置");
        r.run(300);
        Activity storage = r.current();
        assertTrue(AppRunner.texts(storage.getWindow().getDecorView()).containsAll(Arrays.asList("存储到标准SD卡",
                "当前位置:" + folder, "提示:只检测到一张可以存储的SD卡，不能修改存储位置。")));
        assertTrue(new File(folder).isDirectory());
        storage.finish();

        AppRunner.tap(root, "检查更新");
        assertTrue(r.runUntil(5000, () -> "您使用的是最新版本！".equals(ShadowToast.getTextOfLatestToast())));

        AppRunner.tap(root, "关于");
        r.run(300);
        assertTrue(r.current() instanceof AboutActivity);
        assertTrue(AppRunner.texts(r.current().getWindow().getDecorView()).contains("版本 1.0"));
        r.current().finish();

        AppRunner.tap(root, "意见反馈");
        r.run(300);
        Activity advice = r.current();
        assertTrue(advice instanceof AdviceActivity);
        advice.findViewById(R.id.advice_submit).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((TextView) advice.findViewById(R.id.advice_edit)).setText("希望多些老歌");
        advice.findViewById(R.id.advice_submit).performClick();
        assertTrue(r.runUntil(5000, advice::isFinishing));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        File image = new File(AsyncImageLoader.PATH_NAME, "cover.png"), song = new File(FileUtils.getMusicCachePath(home), "1001.imusic");
        image.getParentFile().mkdirs();
        song.getParentFile().mkdirs();
        assertTrue(image.createNewFile() && song.createNewFile());
        AppRunner.tap(root, "清理缓存");
        Dialog clean = AppRunner.latestDialog();
        assertTrue(AppRunner.texts(clean.getWindow().getDecorView()).contains("将清除音乐播放器使用过程中的缓存，是否清除？"));
        clean.findViewById(R.id.btnOK).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists() || song.exists());

        r.server.stop();
        AppRunner.tap(root, "检查更新");
        Dialog spinner = AppRunner.latestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        assertTrue("the spinner goes away", r.runUntil(5000, () -> !spinner.isShowing()));

        AppRunner.tap(root, "退出应用");
        assertTrue("the app ended", ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(home.isFinishing());
    }

    /** Slides a switch of the settings on or off as a finger does. */
    private void slide(int id, boolean on) throws Exception {
        View button = home.findViewById(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, on ? 10000 : 0, 0, 0));
        r.run(100);
    }

    /** HQ makes songs play at the higher bit rate; the lock-screen switch decides whether screen-off opens the lock-screen player. */
    @Test
    public void hqAndLockScreenSwitches() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        r = new AppRunner();
        r.simCard(null);
        r.startService(MusicPlayerService.class, new Intent(r.app, MusicPlayerService.class)
                .putExtra("isStrated", "0").putExtra("PLAYER_TYPE", "MusicExoPlayer"));
        home = r.launchHome();
        View root = home.getWindow().getDecorView();
        r.startService(LockService.class, shadowOf(r.app).getNextStartedService());
        home.findViewById(R.id.mine_btn_ll).performClick();
        home.findViewById(R.id.set_layout).performClick();
        r.run(300);
        slide(R.id.setting_hq, true);
        slide(R.id.setting_lock, false);
        AppRunner.back(home);
        home.findViewById(R.id.online_btn_ll).performClick();
        assertTrue(r.runUntil(10000, () -> AppRunner.withText(root, "清晨的歌") != null));
        AppRunner.tap(root, "清晨的歌");
        assertTrue(r.runUntil(5000, () -> AppRunner.topFragment(home) instanceof PlayListActivity
                && AppRunner.withText(AppRunner.topFragment(home).getView(), "晨光") != null));
        AppRunner.tap(AppRunner.topFragment(home).getView(), "晨光");
        String hq = "http://127.0.0.1:" + r.server.port() + "/media/1001-192.mp3";
        assertTrue("plays the song's 192 kbps stream", r.runUntil(5000, () -> MusicPlayerServiceManager.getPlayerStatus() == Status.started
                && hq.equals(MusicPlayerServiceManager.getMusicUrl())));

        r.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        r.run(300);
        assertSame(home, r.current());
        r.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRunner.back(home);
        home.findViewById(R.id.mine_btn_ll).performClick();
        home.findViewById(R.id.set_layout).performClick();
        r.run(300);
        slide(R.id.setting_lock, true);
        r.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        r.run(300);
        assertTrue(r.current() instanceof LockActivity);
    }
}
