package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.AlbumActivity;
import com.fenberen.musicplayer.ui.MusicLibraryView;
import com.fenberen.musicplayer.ui.PlayListActivity;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_MusicTopic;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_Myad;
import com.fenberen.musicplayer.ui.musiclib.AdvPlayListFragment;
import com.fenberen.musicplayer.ui.musiclib.MusicClassifyFragment;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Ranking;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Recommand;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_SongList;
import com.fenberen.musicplayer.ui.musiclib.PlayListActivity_Classify;
import com.fenberen.musicplayer.ui.musiclib.PlayListActivity_Classify2;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The online library, from the home screen's Online tab to the player. */
@RunWith(FreshAppRunner.class)
public class LibraryTest {
    private AppRunner r;
    private FragmentActivity home;

    /** Launcher, first-launch notice accepted, home with the recommend page filled from the server stand-in. */
    private View recommend() throws Exception {
        return recommend(true);
    }

    private View recommend(boolean serverUp) throws Exception {
        r = new AppRunner();
        if (!serverUp) {
            r.server.stop();
        }
        r.launch();
        assertTrue("first-launch notice", r.runUntil(10000, () -> AppRunner.latestDialog() != null));
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        Class<? extends View> shown = serverUp ? Ctrl_MusicTopic.class : MusicLib_Recommand.class;
        assertTrue("recommend page filled", r.runUntil(30000, () -> AppRunner.find(r.current().getWindow().getDecorView(), shown) != null));
        home = (FragmentActivity) r.current();
        return AppRunner.find(home.getWindow().getDecorView(), MusicLib_Recommand.class);
    }

    /** Waits for a screen of the given class to be on top with its song rows shown; returns its view. */
    private View screen(Class<? extends Fragment> cls, String firstSong) throws Exception {
        assertTrue(cls.getSimpleName() + " shows " + firstSong, r.runUntil(15000, () -> {
            Fragment top = top();
            return cls.isInstance(top) && top.getView() != null && songs(top.getView()).contains(firstSong);
        }));
        return top().getView();
    }

    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The song names of the visible rows. */
    private static List<String> songs(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v.getId() == R.id.txtsong) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(songs(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** Asserts the player was asked to play the song from the stand-in's file, with the queue in list order. */
    private void assertPlays(String song, long id, String... queue) throws Exception {
        MusicPlayManager player = MusicPlayManager.getInstance(home);
        assertTrue("plays " + song, r.runUntil(15000, () -> player.getPlayModel() != null && song.equals(player.getPlayModel().musicName)
                && player.getPlayModel().musicUrl != null && player.getPlayModel().musicUrl.startsWith("http")));
        assertEquals(r.server.port(), android.net.Uri.parse(player.getPlayModel().musicUrl).getPort());
        assertTrue(player.getPlayModel().musicUrl, player.getPlayModel().musicUrl.contains("/media/" + id + "-"));
        List<String> names = new ArrayList<>();
        for (PlayModel m : player.getPlayList()) {
            names.add(m.musicName);
        }
        assertEquals(Arrays.asList(queue), names);
    }

    /** The back key, as HomeMainAcitivity takes it: the top screen closes. */
    private void back() throws Exception {
        home.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        r.run(300);
    }

    /** A hand-picked playlist of the recommend page opens the playlist screen; play all plays it from the top. */
    @Test
    public void recommendPlaylistPlaysAll() throws Exception {
        View rec = recommend();
        List<String> shown = AppRunner.texts(rec);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("清晨的歌", "雨天听什么", "城市夜晚", // hand-picked
                "Paper Boats", "Summer Lights", "Hoshi", // new songs
                "心情", "场景", // topics
                "林一首张专辑", "苏晴的城市民谣", // albums
                "The Lanterns"))); // MVs
        assertEquals(2, ((android.support.v4.view.ViewPager) AppRunner.find(rec, Ctrl_Myad.class).findViewById(R.id.vp)).getAdapter().getCount());

        AppRunner.tap(rec, "清晨的歌");
        View list = screen(PlayListActivity.class, "晨光");
        assertEquals(Arrays.asList("晨光", "雨后", "Sakura Road"), songs(list));
        list.findViewById(R.id.imgplay).performClick();
        assertPlays("晨光", 1001, "晨光", "雨后", "Sakura Road");
    }

    /** Rankings and song lists tabs: a list opens the playlist screen; a row plays that song, the title arrows page between lists. */
    @Test
    public void rankingsAndSongListsOpenTheirPlaylists() throws Exception {
        recommend();
        View lib = AppRunner.find(home.getWindow().getDecorView(), MusicLibraryView.class);
        AppRunner.tap(lib, "排行");
        assertTrue(r.runUntil(15000, () -> AppRunner.withText(AppRunner.find(lib, MusicLib_Ranking.class), "新歌榜") != null));
        AppRunner.tap(AppRunner.find(lib, MusicLib_Ranking.class), "新歌榜");
        View list = screen(PlayListActivity.class, "Paper Boats");
        assertEquals("新歌榜", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Arrays.asList("Paper Boats", "Summer Lights", "Sakura Road", "Hoshi"), songs(list));
        AppRunner.tap(list, "Hoshi");
        assertPlays("Hoshi", 1009, "Paper Boats", "Summer Lights", "Sakura Road", "Hoshi");
        back();

        AppRunner.tap(lib, "歌单");
        assertTrue(r.runUntil(15000, () -> AppRunner.withText(AppRunner.find(lib, MusicLib_SongList.class), "城市夜晚") != null));
        AppRunner.tap(AppRunner.find(lib, MusicLib_SongList.class), "城市夜晚");
        list = screen(PlayListActivity.class, "Summer Lights");
        list.findViewById(R.id.playlist_pre_img).performClick();
        View shown = list;
        assertTrue(r.runUntil(15000, () -> songs(shown).equals(Arrays.asList("雨后", "风的回声", "远方的信"))));
        assertEquals("雨天听什么", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        list.findViewById(R.id.imgplay).performClick();
        assertPlays("雨后", 1003, "雨后", "风的回声", "远方的信");
    }

    /** The recommend page's other entries: banners, new songs, topics, albums and all albums, each to its screen and the player. */
    @Test
    public void recommendEntriesOpenTheirScreens() throws Exception {
        View rec = recommend();
        ViewGroup banners = AppRunner.find(rec, Ctrl_Myad.class).findViewById(R.id.vp);
        banners.getChildAt(0).performClick(); // billboard 301
        screen(AdvPlayListFragment.class, "Paper Boats");
        assertEquals(Arrays.asList("Paper Boats", "Summer Lights", "星河", "雨后", "Hoshi"), songs(top().getView()));
        back();
        r.run(700); // past the recommend page's tap debounce (600 ms of the wall clock)
        banners.getChildAt(1).performClick(); // topic 201
        assertEquals(Arrays.asList("晨光", "远方的信"), songs(screen(PlayListActivity_Classify2.class, "晨光")));
        back();

        AppRunner.tap(rec.findViewById(R.id.linnewmusics), "Summer Lights");
        assertPlays("Summer Lights", 1007, "Paper Boats", "Summer Lights", "星河", "雨后", "Hoshi");

        r.run(700); // past the recommend page's tap debounce (600 ms of the wall clock)
        AppRunner.tap(rec, "场景");
        assertTrue(r.runUntil(15000, () -> top() instanceof MusicClassifyFragment && AppRunner.withText(top().getView(), "城市夜晚") != null));
        AppRunner.tap(top().getView(), "城市夜晚");
        AppRunner.tap(screen(PlayListActivity_Classify.class, "星河"), "星河");
        assertPlays("星河", 1005, "Summer Lights", "Paper Boats", "星河");
        back();
        back();

        r.run(700); // past the recommend page's tap debounce (600 ms of the wall clock)
        AppRunner.tap(rec, "苏晴的城市民谣");
        View album = screen(PlayListActivity_Classify2.class, "雨后");
        assertEquals(Arrays.asList("雨后", "风的回声"), songs(album));
        album.findViewById(R.id.imgplay).performClick();
        assertPlays("雨后", 1003, "雨后", "风的回声");
        back();

        r.run(700); // past the recommend page's tap debounce (600 ms of the wall clock)
        rec.findViewById(R.id.album_more).performClick();
        assertTrue(r.runUntil(15000, () -> top() instanceof AlbumActivity && AppRunner.withText(top().getView(), "晨星乐队现场录音") != null));
        AppRunner.tap(top().getView(), "晨星乐队现场录音");
        assertEquals(Arrays.asList("星河"), songs(screen(PlayListActivity_Classify2.class, "星河")));
    }

    /** Without the server and with nothing cached, the recommend page shows its failure view and its reload button. */
    @Test
    public void serverDownShowsTheRecommendFailureView() throws Exception {
        View rec = recommend(false);
        assertTrue(r.runUntil(15000, () -> rec.findViewById(R.id.loading_faile_ll).isShown()));
        assertFalse(rec.findViewById(R.id.content_ll).isShown());
        assertTrue(rec.findViewById(R.id.reloading_btn).isShown());
    }

    /** With the server gone, a playlist shows its failure view and plays nothing; the recommend page, started again, shows what it cached. */
    @Test
    public void serverGoneKeepsTheCachedRecommendPage() throws Exception {
        View rec = recommend();
        r.server.stop();
        AppRunner.tap(rec, "清晨的歌");
        assertTrue(r.runUntil(15000, () -> top() instanceof PlayListActivity && top().getView().findViewById(R.id.loading_faile_ll).isShown()));
        View list = top().getView();
        assertTrue(songs(list).isEmpty());
        list.findViewById(R.id.imgplay).performClick();
        r.run(500);
        assertNull(MusicPlayManager.getInstance(home).getPlayModel());

        r.launch();
        assertTrue(r.runUntil(30000, () -> r.current() != home && AppRunner.find(r.current().getWindow().getDecorView(), Ctrl_MusicTopic.class) != null));
        View again = AppRunner.find(r.current().getWindow().getDecorView(), MusicLib_Recommand.class);
        r.run(1500);
        assertFalse(again.findViewById(R.id.loading_faile_ll).isShown());
        assertTrue(AppRunner.texts(again).containsAll(Arrays.asList("清晨的歌", "Paper Boats", "心情", "林一首张专辑", "The Lanterns")));
    }
}
