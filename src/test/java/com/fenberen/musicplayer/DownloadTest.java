package com.fenberen.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.BatchChooseSongsActivity;
import com.fenberen.musicplayer.ui.groupitem.BatchSongList_Ctrl;
import com.fenberen.musicplayer.ui.groupitem.Recommand_NewMusics;
import com.fenberen.musicplayer.ui.my.DownloadEditFragment;
import com.fenberen.musicplayer.ui.my.DownloadedFragment;
import com.fenberen.musicplayer.ui.my.DownloadingFragment;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.service.MusicPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MusicServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloads from a song's menu to the download folder, and 下载管理 (home → Mine). */
@RunWith(FreshAppRunner.class)
public class DownloadTest {
    private AppRunner r;
    private FragmentActivity home;
    private final File mp3 = new File(Environment.getExternalStorageDirectory(), "zxmusic/shared/Paper Boats-Emma Hart.mp3");

    /** Home with the recommend page's new songs shown; the SD card has room (64 MB free) unless told otherwise. */
    private void home(boolean room) throws Exception {
        r = new AppRunner();
        if (room) {
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32768, 16384, 16384);
        }
        home = (FragmentActivity) r.launchHome();
        assertTrue(r.runUntil(8000, () -> AppRunner.withText(home.getWindow().getDecorView(), "Paper Boats") != null));
    }

    private View menu() {
        return home.findViewById(R.id.cr_menu);
    }

    /** The new song's menu → 下载; returns the quality menu's texts once it shows. */
    private List<String> download() throws Exception {
        tapDownload();
        r.runUntil(5000, () -> AppRunner.withText(menu(), "标准音质") != null);
        return AppRunner.texts(menu());
    }

    private void tapDownload() throws Exception {
        View row = AppRunner.withText(home.getWindow().getDecorView(), "Paper Boats");
        while (!(row instanceof Recommand_NewMusics)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.imgmore).performClick();
        r.run(300);
        AppRunner.touch(AppRunner.withText(menu(), "下载"));
    }

    private View mineDownloads() throws Exception {
        home.findViewById(R.id.mine_btn_ll).performClick();
        r.run(300);
        home.findViewById(R.id.download_layout).performClick();
        r.run(500);
        return AppRunner.fragment(home, DownloadedFragment.class).getView();
    }

    /** 下载 → 标准音质 brings the stand-in's file and lyric to zxmusic/shared; 下载管理 lists, plays and edits it. */
    @Test
    public void downloadFromASongsMenuLandsInTheDownloadFolder() throws Exception {
        home(true);
        assertEquals(List.of("Paper Boats - Emma Hart", "下载位置:" + mp3.getParent(), "标准音质", "(0M)", "高品音质", "(0M)",
                "超清音质", "(0M)", "开通乐享高清，下载超清音质", "取消"), download());
        AppRunner.touch(AppRunner.withText(menu(), "标准音质"));
        assertTrue(r.runUntil(5000, mp3::exists));
        r.run(300);
        assertEquals("Paper Boats 下载完成！", ShadowToast.getTextOfLatestToast());
        try (InputStream tone = MusicServer.class.getResourceAsStream("tone.mp3")) {
            assertArrayEquals(tone.readAllBytes(), Files.readAllBytes(mp3.toPath()));
        }
        assertTrue(Files.readString(new File(mp3.getParent(), "Paper Boats-Emma Hart.lrc").toPath()).contains("Paper boats upon the stream"));

        View downloads = mineDownloads();
        assertEquals("(1)", ((TextView) home.findViewById(R.id.download_count)).getText().toString());
        assertEquals(List.of("我的下载", "播放全部", "Paper Boats", "Emma Hart"), AppRunner.texts(downloads));
        AppRunner.clickRow(AppRunner.withText(downloads, "Paper Boats"));
        r.run(500);
        assertEquals(mp3.getPath(), MusicPlayManager.getInstance(home).getPlayModel().musicUrl);

        downloads.findViewById(R.id.edit).performClick();
        r.run(500);
        Activity edit = r.current();
        assertTrue(edit instanceof DownloadEditFragment);
        View song = AppRunner.withText(edit.getWindow().getDecorView(), "Paper Boats");
        ((View) song.getParent().getParent()).performClick();
        edit.findViewById(R.id.bottom_del).performClick();
        AppRunner.withText(AppRunner.latestDialog().getWindow().getDecorView(), "确  定").performClick();
        r.run(500);
        assertTrue(edit.isFinishing());
        assertEquals("歌曲删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("我的下载", "播放全部"), AppRunner.texts(downloads));
    }

    /** A download that fails (no network at transfer) waits in the queue; a tap there, online again, fetches it. */
    @Test
    public void failedDownloadWaitsInTheQueueAndResumesOnATap() throws Exception {
        home(true);
        download();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        AppRunner.touch(AppRunner.withText(menu(), "标准音质"));
        shadowOf(cm).setActiveNetworkInfo(null);
        r.run(1500);
        shadowOf(cm).setActiveNetworkInfo(network);

        View downloads = mineDownloads();
        TextView waiting = downloads.findViewById(R.id.downloading_num);
        assertTrue(r.runUntil(3000, () -> "1".equals(waiting.getText().toString())));
        assertEquals(List.of("我的下载", "下载中", "1", "播放全部"), AppRunner.texts(downloads));
        downloads.findViewById(R.id.downloading_icon).performClick();
        r.run(500);
        View queue = AppRunner.fragment(home, DownloadingFragment.class).getView();
        r.runUntil(3000, () -> AppRunner.withText(queue, "Paper Boats") != null);
        assertEquals(List.of("正在下载", "Paper Boats", "Emma Hart  下载失败"), AppRunner.texts(queue));
        AppRunner.clickRow(AppRunner.withText(queue, "Paper Boats"));
        assertTrue(r.runUntil(5000, mp3::exists));
        r.run(300);
        assertEquals(List.of("正在下载"), AppRunner.texts(queue));
    }

    /**
     * A transfer resumed, as the download manager starts it, from the bytes already in its .dat file (size not yet
     * known): the stand-in answers the Range with the rest (206), and the file ends whole; so does a fresh one that
     * the stand-in sends with no length.
     */
    @Test
    public void resumedDownloadFetchesTheRestOfTheFile() throws Exception {
        home(true);
        byte[] tone;
        try (InputStream in = MusicServer.class.getResourceAsStream("tone.mp3")) {
            tone = in.readAllBytes();
        }
        File dat = new File(mp3.getParent(), "Paper Boats-Emma Hart.dat");
        dat.getParentFile().mkdirs();
        Files.write(dat.toPath(), Arrays.copyOf(tone, 2000));
        List<Integer> heard = new ArrayList<>();
        Handler hear = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
            }
        };
        DownloadFileUtil.download(home, "http://127.0.0.1:" + r.server.port() + "/media/1008-128.mp3", dat.getPath(), 2000, 0,
                true, hear);
        assertTrue(r.runUntil(5000, () -> heard.contains(DownloadFileUtil.DOWNLOAD_END)));
        assertArrayEquals(tone, Files.readAllBytes(dat.toPath()));

        // a reply of no stated length, to a download of no known size, is read to its end
        r.server.filesWithoutLength = true;
        heard.clear();
        assertTrue(dat.delete());
        DownloadFileUtil.download(home, "http://127.0.0.1:" + r.server.port() + "/media/1008-128.mp3", dat.getPath(), 0, 0,
                true, hear);
        assertTrue(r.runUntil(5000, () -> heard.contains(DownloadFileUtil.DOWNLOAD_END)));
        assertArrayEquals(tone, Files.readAllBytes(dat.toPath()));
    }

    /**
     * Refusals before anything is fetched: under 20 MB free on the SD card; 超清 without an account (login first);
     * a song already downloaded, at the same quality or at a higher one.
     */
    @Test
    public void downloadRefusals() throws Exception {
        home(false);
        tapDownload();
        r.run(500);
        assertEquals("存储卡内存不足", ShadowToast.getTextOfLatestToast());
        assertNull(AppRunner.withText(menu(), "标准音质"));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32768, 16384, 16384);
        download();
        AppRunner.touch(AppRunner.withText(menu(), "超清音质"));
        r.run(300);
        View login = AppRunner.latestDialog().getWindow().getDecorView();
        assertEquals(List.of("温馨提示", "使用该功能，请先登录。", "是否跳转到登录页面？", "取消", "确定"), AppRunner.texts(login));
        AppRunner.withText(login, "取消").performClick();

        download();
        AppRunner.touch(AppRunner.withText(menu(), "标准音质"));
        assertTrue(r.runUntil(5000, mp3::exists));
        r.run(300);
        download();
        AppRunner.touch(AppRunner.withText(menu(), "标准音质"));
        r.run(300);
        assertEquals("歌曲已存在，请到本地音乐中查看吧", ShadowToast.getTextOfLatestToast());
        download();
        AppRunner.touch(AppRunner.withText(menu(), "高品音质"));
        r.run(300);
        assertEquals("本地已存在该歌曲,请从下载列表删除再下载更高品质音乐", ShadowToast.getTextOfLatestToast());
    }

    /** 批量 on a song list → 下载: the song is fetched at the best standard quality the server has (192 kbps). */
    @Test
    public void batchDownloadFromASongListTakesTheBestStandardQuality() throws Exception {
        home(true);
        AppRunner.touch(AppRunner.withText(home.getWindow().getDecorView(), "清晨的歌"));
        r.runUntil(5000, () -> AppRunner.withText(home.getWindow().getDecorView(), "Sakura Road") != null);
        home.findViewById(R.id.linchoose).performClick();
        r.run(500);
        Activity batch = r.current();
        assertTrue(batch instanceof BatchChooseSongsActivity);
        View row = AppRunner.withText(batch.getWindow().getDecorView(), "雨后");
        while (!(row instanceof BatchSongList_Ctrl)) {
            row = (View) row.getParent();
        }
        ((BatchSongList_Ctrl) row).rbtncheck.performClick();
        batch.findViewById(R.id.btndownload).performClick();
        File rain = new File(mp3.getParent(), "雨后-苏晴.mp3");
        assertTrue(r.runUntil(5000, rain::exists));
        List<DownloadInfo> stored = new DefaultDAO(home).queryToModel(DownloadInfo.class, true, null, null, null);
        assertEquals(1, stored.size());
        assertEquals(192, stored.get(0).bit);
        assertTrue(stored.get(0).downloadUrl.endsWith("/media/1003-192.mp3"));
    }
}
