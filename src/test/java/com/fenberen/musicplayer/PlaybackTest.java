package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenberen.musicplayer.ui.groupitem.Ctrl_PlayingInListMusics;
import com.fenberen.musicplayer.ui.groupitem.Recommand_NewMusics;
import com.fenberen.musicplayer.ui.player.PlayerActivity;
import com.fenberen.musicplayer.ui.player.PlaylistActivity;
import com.fenberen.musicplayer.view.lrc.ScrollLyricView;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playback: online and local songs, mini-player, player screen with lyrics, play modes, queue screens. */
@RunWith(FreshAppRunner.class)
public class PlaybackTest {
    private AppRunner r;
    private Activity home;
    /** The media players the app made, in order (each song played gets a new one). */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * A fresh app from the launcher, the notice accepted, home reached; MusicPlayerService runs as the app starts it
     * (isStrated "0") and every stream or file plays for durationMs.
     */
    static AppRunner start(int durationMs, List<ShadowMediaPlayer> players) throws Exception {
        AppRunner r = new AppRunner();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        r.startService(MusicPlayerService.class, new Intent(r.app, MusicPlayerService.class)
                .putExtra("isStrated", "0").putExtra("PLAYER_TYPE", "MusicExoPlayer"));
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1000);
        return r;
    }

    /** Home's Online tab, until the recommend page lists its new songs (Paper Boats, Summer Lights, 星河, 雨后, Hoshi). */
    static List<Recommand_NewMusics> newSongs(AppRunner r, Activity home) throws Exception {
        home.findViewById(R.id.online_btn).performClick();
        assertTrue(r.runUntil(10000, () -> !AppRunner.views(home.getWindow().getDecorView(), Recommand_NewMusics.class).isEmpty()));
        return AppRunner.views(home.getWindow().getDecorView(), Recommand_NewMusics.class);
    }

    /** The stream the server gives for a song at the bit rate the app picks off Wi-Fi (128). */
    static String media(AppRunner r, long songId) {
        return "http://127.0.0.1:" + r.server.port() + "/media/" + songId + "-128.mp3";
    }

    static boolean playing(String url) {
        return MusicPlayerServiceManager.getPlayerStatus() == Status.started && url.equals(MusicPlayerServiceManager.getMusicUrl());
    }

    private List<Recommand_NewMusics> newSongs(int durationMs) throws Exception {
        r = start(durationMs, players);
        home = r.current();
        return newSongs(r, home);
    }

    /** Taps a row of the player's queue screen. */
    private static void tapRow(Activity queue, int position) {
        ListView list = queue.findViewById(R.id.playlist_listview);
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static List<String> lyric(Activity player) {
        List<String> lines = new ArrayList<>();
        for (ScrollLyricView v : AppRunner.views(player.getWindow().getDecorView(), ScrollLyricView.class)) {
            lines.addAll(v.getLyricParser().getAllLyric());
        }
        return lines;
    }

    /** A new song from home plays the server's stream; mini-player, player screen and its queue control it. */
    @Test
    public void onlineSongPlaysAndIsControlledFromMiniPlayerAndPlayerScreen() throws Exception {
        newSongs(200000).get(0).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));
        assertEquals(Arrays.asList("Paper Boats", "Emma Hart"), AppRunner.texts(home.findViewById(R.id.mini_player)));

        home.findViewById(R.id.mini_player_play_or_pause_btn).performClick();
        assertEquals(Status.paused, MusicPlayerServiceManager.getPlayerStatus());
        r.run(800);
        home.findViewById(R.id.mini_player_play_or_pause_btn).performClick();
        assertEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
        r.run(800);
        home.findViewById(R.id.mini_player_next_btn).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1007))));
        assertEquals(Arrays.asList("Summer Lights", "The Lanterns"), AppRunner.texts(home.findViewById(R.id.mini_player)));

        r.run(800);
        home.findViewById(R.id.mini_player).performClick();
        r.run(300);
        Activity player = r.current();
        assertTrue(player instanceof PlayerActivity);
        assertTrue(r.runUntil(5000, () -> lyric(player).contains("Summer lights across the bay")));
        assertTrue(AppRunner.texts(player.getWindow().getDecorView()).containsAll(Arrays.asList("Summer Lights", "The Lanterns")));
        // an online stream is not sought past what is buffered
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        seekBar.setProgress(150000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(MusicPlayerServiceManager.getCurrentPostion() < 150000);

        player.findViewById(R.id.player_pre_btn).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));
        r.run(800);
        player.findViewById(R.id.player_goto_list_btn).performClick();
        r.run(300);
        Activity queue = r.current();
        assertTrue(queue instanceof PlaylistActivity);
        assertTrue(AppRunner.texts(queue.getWindow().getDecorView())
                .containsAll(Arrays.asList("Paper Boats", "Summer Lights", "星河", "雨后", "Hoshi")));
        tapRow(queue, 2);
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1005))));
    }

    /**
     * At a song's end list mode goes on, from the last song to the first; single mode (the player screen's mode
     * button) plays the song again; order mode stops after the last song.
     */
    @Test
    public void playModesDecideWhatFollowsTheEndOfASong() throws Exception {
        newSongs(10000).get(4).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1009))));
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));

        home.findViewById(R.id.mini_player).performClick();
        r.run(300);
        Activity player = r.current();
        player.findViewById(R.id.player_mode_btn).performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        r.run(600);
        player.findViewById(R.id.player_mode_btn).performClick();
        assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
        String song = MusicPlayerServiceManager.getMusicUrl();
        int made = players.size();
        assertTrue(r.runUntil(8000, () -> players.size() > made && playing(song)));

        r.run(600);
        player.findViewById(R.id.player_mode_btn).performClick();
        assertEquals("顺序循环", ShadowToast.getTextOfLatestToast());
        r.run(800);
        player.findViewById(R.id.player_goto_list_btn).performClick();
        r.run(300);
        tapRow(r.current(), 4);
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1009))));
        assertTrue(r.runUntil(8000, () -> MusicPlayerServiceManager.getPlayerStatus() == Status.stopped));
        int last = players.size();
        r.run(1000);
        assertEquals(last, players.size());
        assertEquals(media(r, 1009), MusicPlayerServiceManager.getMusicUrl());
    }

    /**
     * The queue from the mini-player's list button: a tapped song plays; removing the playing song plays the next;
     * removing the only song left stops playback and empties the mini-player.
     */
    @Test
    public void queueOfTheMiniPlayerPlaysAndRemovesSongs() throws Exception {
        newSongs(200000).get(0).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));
        home.findViewById(R.id.mini_list_img).performClick();
        r.run(300);
        List<Ctrl_PlayingInListMusics> rows = AppRunner.views(home.findViewById(R.id.playing_list), Ctrl_PlayingInListMusics.class);
        assertEquals(5, rows.size());
        rows.get(2).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1005))));

        rows.get(2).findViewById(R.id.imgdelete).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1003))));
        assertFalse(AppRunner.texts(home.findViewById(R.id.playing_list)).contains("星河"));
        for (int left = 4; left > 1; left--) {
            AppRunner.views(home.findViewById(R.id.playing_list), Ctrl_PlayingInListMusics.class).get(0)
                    .findViewById(R.id.imgdelete).performClick();
            r.run(300);
        }
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1009))));
        assertEquals(1, AppRunner.views(home.findViewById(R.id.playing_list), Ctrl_PlayingInListMusics.class).size());
        AppRunner.views(home.findViewById(R.id.playing_list), Ctrl_PlayingInListMusics.class).get(0)
                .findViewById(R.id.imgdelete).performClick();
        r.run(500);
        assertNotEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
        assertEquals("欢迎使用音乐播放器", AppRunner.texts(home.findViewById(R.id.mini_player)).get(0));
    }

    /**
     * A guest plays album 雨后 (雨后, then the paid 风的回声) and removes the playing 雨后 from the queue: the paid song is
     * passed over and 雨后 plays on. In random mode next then finds only the paid song: the guest is told it failed and
     * nothing plays.
     */
    @Test
    public void guestQueueOfOnlyAPaidSongPlaysNothing() throws Exception {
        r = start(200000, players);
        home = r.current();
        home.findViewById(R.id.online_btn).performClick();
        assertTrue(r.runUntil(5000, () -> home.findViewById(R.id.ll2) != null && home.findViewById(R.id.ll2).hasOnClickListeners()));
        home.findViewById(R.id.ll2).performClick();
        assertTrue(r.runUntil(5000, () -> AppRunner.withText(home.getWindow().getDecorView(), "风的回声") != null));
        AppRunner.tap(AppRunner.topFragment(home).getView(), "播放全部");
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1003))));

        home.findViewById(R.id.mini_list_img).performClick();
        r.run(300);
        AppRunner.views(home.findViewById(R.id.playing_list), Ctrl_PlayingInListMusics.class).get(0)
                .findViewById(R.id.imgdelete).performClick();
        assertEquals("播放失败，点击重试", ShadowToast.getTextOfLatestToast());
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1003))));
        assertEquals(1, AppRunner.views(home.findViewById(R.id.playing_list), Ctrl_PlayingInListMusics.class).size());
        assertTrue(AppRunner.texts(home.findViewById(R.id.playing_list)).contains("风的回声"));

        home.findViewById(R.id.closelist_img).performClick();
        r.run(800);
        home.findViewById(R.id.mini_player).performClick();
        r.run(300);
        Activity player = r.current();
        player.findViewById(R.id.player_mode_btn).performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        AppRunner.back(player);
        r.run(800);
        ShadowToast.reset();
        home.findViewById(R.id.mini_player_next_btn).performClick();
        assertEquals("播放失败，点击重试", ShadowToast.getTextOfLatestToast());
        r.run(1000);
        assertNotEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
    }

    /** A song in the device's media store (in Music/), with its file; returns the file's path. */
    private static String deviceSong(String fileName, String title) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Mira");
        values.put(MediaStore.Audio.Media.DURATION, 200000);
        values.put(MediaStore.Audio.Media.SIZE, 2048L);
        Context context = RuntimeEnvironment.getApplication();
        Uri row = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor c = context.getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[2048]);
            return file.getPath();
        }
    }

    /** Taps the row of the local song list that shows the title. */
    private void tapLocalSong(String title) {
        ListView list = home.findViewById(R.id.local_song_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).contains(title)) {
                shadowOf(list).performItemClick(list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * Songs of the device's media store play from Mine / local music: a lossless one on the platform player, an mp3
     * with the lyric file beside it, which the player screen shows (each line from its time tag on) and whose seek bar
     * moves it.
     */
    @Test
    public void localSongsPlayWithTheirLyricFileAndSeek() throws Exception {
        String lossless = deviceSong("Deep.flac", "Deep");
        String mp3 = deviceSong("Lakeside.mp3", "Lakeside");
        Files.write(new File(mp3.replace(".mp3", ".lrc")).toPath(),
                "[00:00.00]Still water\n[00:01.00]Quiet shore\n[00:01.50]Dark pines\n".getBytes("UTF-8"));

        r = start(200000, players);
        home = r.current();
        home.findViewById(R.id.mine_btn).performClick();
        r.run(300);
        home.findViewById(R.id.local_music_layout).performClick();
        assertTrue(r.runUntil(8000, () -> home.findViewById(R.id.local_song_listview) != null
                && ((ListView) home.findViewById(R.id.local_song_listview)).getChildCount() == 2));
        tapLocalSong("Deep");
        assertTrue(r.runUntil(5000, () -> playing(lossless)));
        assertEquals(PlayerManager.MEDIA_PLAYER, PlayerManager.getPlayerType());
        tapLocalSong("Lakeside");
        assertTrue(r.runUntil(5000, () -> playing(mp3)));
        assertEquals(PlayerManager.MusicExoPlayer, PlayerManager.getPlayerType());
        assertEquals("Lakeside", AppRunner.texts(home.findViewById(R.id.mini_player)).get(0));

        r.run(800);
        home.findViewById(R.id.mini_player).performClick();
        r.run(300);
        Activity player = r.current();
        assertTrue(r.runUntil(5000, () -> lyric(player).containsAll(Arrays.asList("Still water", "Quiet shore"))));
        // [00:01.50] is a second and a half: at 1.2 s the line of [00:01.00] is still the current one
        ScrollLyricView shown = AppRunner.views(player.getWindow().getDecorView(), ScrollLyricView.class).stream()
                .filter(v -> v.getLyricParser().getAllLyric().contains("Dark pines")).findFirst().get();
        assertEquals("Quiet shore", shown.getLyricParser().getCurrentLyric(1200));
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);
        seekBar.setProgress(150000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(r.runUntil(2000, () -> MusicPlayerServiceManager.getCurrentPostion() >= 150000));
    }

    /** With the server unreachable a tapped song fails with a network message; without a network it is not tried. */
    @Test
    public void onlineSongNeedsTheServerAndANetwork() throws Exception {
        List<Recommand_NewMusics> songs = newSongs(200000);
        r.server.stop();
        songs.get(0).performClick();
        assertTrue(r.runUntil(8000, () -> "网络连接出错，请您检查网络！".equals(ShadowToast.getTextOfLatestToast())));
        assertNotEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());

        ConnectivityManager cm = (ConnectivityManager) r.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        r.run(800);
        songs.get(1).performClick();
        r.run(300);
        assertEquals("请检查网络链接！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, players.size());
    }
}
