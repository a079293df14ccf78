package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.PlayListActivity;
import com.fenberen.musicplayer.ui.my.FavMusicFragment;
import com.fenberen.musicplayer.ui.my.MyPlaylistDetailFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Local and online playlists and favourites, from home → Mine → 我的歌单 / 我喜欢的 and the songs' menus. */
@RunWith(FreshAppRunner.class)
public class PlaylistsTest {
    /** The SIM card in the device, and the mobile the carrier (the server stand-in's catalogue) has for it. */
    private static final String IMSI = "460030000000001", MOBILE = "18900000001";

    private AppRunner r;
    private Activity home;

    /** Home of a device with a SIM card (the user is known by its number) or without one (a guest). */
    private View home(boolean sim) throws Exception {
        r = new AppRunner();
        r.simCard(sim ? IMSI : null);
        home = r.launchHome();
        return home.getWindow().getDecorView();
    }

    /** Home → Mine → 我的歌单. */
    private View myPlaylists(boolean sim) throws Exception {
        View root = home(sim);
        home.findViewById(R.id.mine_btn_ll).performClick();
        if (sim) {
            assertTrue("Mine shows the SIM's number", r.runUntil(5000, () -> AppRunner.withText(root, MOBILE) != null));
        }
        home.findViewById(R.id.playlist_layout).performClick();
        r.run(300);
        return root;
    }

    /** 新建歌单: types the name and taps 完成. */
    private void create(View root, String name) throws Exception {
        home.findViewById(R.id.play_list_add).performClick();
        r.run(200);
        ((EditText) home.findViewById(R.id.playlist_input_txt)).setText(name);
        AppRunner.tap(root, "完成");
        r.run(300);
    }

    private String toastAfter(String expected) throws Exception {
        r.runUntil(5000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    private View top() {
        return AppRunner.topFragment(home).getView();
    }

    /** The icon of the top screen's title bar. */
    private void titleIcon() throws Exception {
        ((ViewGroup) top().findViewById(R.id.title_container_ll)).getChildAt(0).performClick();
        r.run(500);
    }

    /** A row's menu (its "more" icon), then the item of the menu. */
    private void rowMenu(View row, int moreId, String item) throws Exception {
        while (row.findViewById(moreId) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(moreId).performClick();
        r.run(200);
        AppRunner.menuItem(home, item);
        r.run(300);
    }

    private void okDialog() throws Exception {
        AppRunner.latestDialog().findViewById(R.id.btnOK).performClick();
        r.run(300);
    }

    private PlayModel playing() {
        return MusicPlayManager.getInstance(home).getPlayModel();
    }

    /** An online playlist made from Mine, songs added by search, played, one removed, kept by the server. */
    @Test
    public void onlinePlaylistFromMine() throws Exception {
        View root = myPlaylists(true);
        create(root, "周末");
        assertEquals("创建歌单成功", toastAfter("创建歌单成功"));
        assertEquals(Collections.singletonMap("周末", List.of()), r.server.playlistsOf(MOBILE));
        View row = AppRunner.withText(home.findViewById(R.id.play_list_listview), "周末");
        assertTrue("a cloud list", ((View) row.getParent().getParent()).findViewById(R.id.cloud_icon).isShown());
        assertEquals("(1)", ((TextView) home.findViewById(R.id.playlist_count)).getText().toString());

        AppRunner.tap(home.findViewById(R.id.play_list_listview), "周末");
        assertEquals("没有歌曲信息", toastAfter("没有歌曲信息"));
        titleIcon();
        TextView search = (TextView) top().findViewById(R.id.search_input_et);
        search.setText("林一");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(r.runUntil(5000, () -> AppRunner.withText(top(), "远方的信") != null));
        AppRunner.tap(top(), "晨光");
        AppRunner.tap(top(), "远方的信");
        top().findViewById(R.id.search_main_bottom_okbtn).performClick();
        assertEquals("添加到歌单成功", toastAfter("添加到歌单成功"));
        assertEquals(Map.of("周末", List.of(1001L, 1002L)), r.server.playlistsOf(MOBILE));
        assertTrue(r.runUntil(5000, () -> AppRunner.topFragment(home) instanceof MyPlaylistDetailFragment
                && AppRunner.withText(top(), "远方的信") != null));

        AppRunner.tap(top(), "播放全部");
        assertTrue(r.runUntil(5000, () -> playing() != null && playing().musicUrl != null));
        assertEquals("晨光", playing().musicName);
        assertTrue(playing().musicUrl, playing().musicUrl.startsWith("http://127.0.0.1:" + r.server.port() + "/media/1001-"));

        rowMenu(AppRunner.withText(top(), "晨光"), R.id.local_more_icon, "删除");
        okDialog();
        assertEquals("歌曲删除成功", toastAfter("歌曲删除成功"));
        assertEquals(Map.of("周末", List.of(1002L)), r.server.playlistsOf(MOBILE));
        assertNull(AppRunner.withText(top(), "晨光"));
        AppRunner.back(home);
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(home.findViewById(R.id.play_list_listview), "1首歌曲") != null));
    }

    /** A guest's local playlist: made, a device song added from it and played, removed, renamed and deleted. */
    @Test
    public void localPlaylistOfDeviceSongs() throws Exception {
        View root = myPlaylists(false);
        File song = r.addLocalSong("Music", "海边", "林一", "", 200000);
        create(root, "本地A");
        assertEquals("创建歌单成功", ShadowToast.getTextOfLatestToast());
        View row = AppRunner.withText(home.findViewById(R.id.play_list_listview), "本地A");
        assertFalse("a local list", ((View) row.getParent().getParent()).findViewById(R.id.cloud_icon).isShown());
        AppRunner.tap(home.findViewById(R.id.play_list_listview), "本地A");
        r.run(300);
        titleIcon();
        assertTrue("the device's songs", r.runUntil(5000, () -> AppRunner.withText(top(), "海边") != null));
        AppRunner.tap(top(), "海边");
        org.robolectric.Shadows.shadowOf(r.app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_add).performClick();
        assertEquals("添加到歌单成功", toastAfter("添加到歌单成功"));
        assertTrue(r.runUntil(3000, () -> AppRunner.topFragment(home) instanceof MyPlaylistDetailFragment
                && AppRunner.withText(top(), "海边") != null));

        AppRunner.tap(top(), "海边");
        assertTrue(r.runUntil(3000, () -> playing() != null));
        assertEquals(song.getPath(), playing().musicUrl);

        rowMenu(AppRunner.withText(top(), "海边"), R.id.local_more_icon, "删除");
        okDialog();
        assertEquals("删除成功", toastAfter("删除成功"));
        assertNull(AppRunner.withText(top(), "海边"));
        AppRunner.back(home);
        r.run(300);
        assertNotNull(AppRunner.withText(home.findViewById(R.id.play_list_listview), "0首歌曲"));

        AppRunner.tap(root, "管理歌单");
        r.run(200);
        home.findViewById(R.id.playlist_edit).performClick();
        r.run(200);
        Dialog rename = AppRunner.latestDialog();
        ((EditText) rename.findViewById(R.id.playlist_input_txt)).setText("本地B");
        rename.findViewById(R.id.btnOK).performClick();
        assertEquals("歌单名称修改成功", toastAfter("歌单名称修改成功"));
        r.run(200);
        assertNotNull(AppRunner.withText(home.findViewById(R.id.play_list_listview), "本地B"));
        home.findViewById(R.id.playlist_delete).performClick();
        r.run(200);
        okDialog();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) home.findViewById(R.id.play_list_listview)).getAdapter().getCount());
        assertTrue(r.runUntil(2000, () -> "(0)".equals(((TextView) home.findViewById(R.id.playlist_count)).getText().toString())));
    }

    /** After a song is removed from a local list, a tap on the row left plays that row's song. */
    @Test
    public void localPlaylistRowsAfterARemoval() throws Exception {
        View root = myPlaylists(false);
        File song = r.addLocalSong("Music", "海边", "林一", "", 200000);
        r.addLocalSong("Music", "山谷", "林一", "", 200000);
        create(root, "本地A");
        AppRunner.tap(home.findViewById(R.id.play_list_listview), "本地A");
        r.run(300);
        titleIcon();
        assertTrue(r.runUntil(5000, () -> AppRunner.withText(top(), "山谷") != null));
        top().findViewById(R.id.local_edit_all_layout).performClick();
        org.robolectric.Shadows.shadowOf(r.app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_add).performClick();
        assertTrue(r.runUntil(3000, () -> AppRunner.topFragment(home) instanceof MyPlaylistDetailFragment
                && AppRunner.withText(top(), "山谷") != null));
        rowMenu(AppRunner.withText(top(), "山谷"), R.id.local_more_icon, "删除");
        okDialog();
        assertEquals("删除成功", toastAfter("删除成功"));
        AppRunner.tap(top(), "海边");
        assertTrue(r.runUntil(3000, () -> playing() != null));
        assertEquals(song.getPath(), playing().musicUrl);
    }

    /** Home's recommend page → a hand-picked song list, opened on the playlist screen. */
    private View songList(String list, String firstSong) throws Exception {
        assertTrue(r.runUntil(10000, () -> AppRunner.withText(home.getWindow().getDecorView(), list) != null));
        AppRunner.tap(home.getWindow().getDecorView(), list);
        assertTrue(r.runUntil(5000, () -> AppRunner.topFragment(home) instanceof PlayListActivity
                && AppRunner.withText(top(), firstSong) != null));
        return top();
    }

    /** Favourites: a song liked from its menu and a song list collected show under Mine, play, and are given up. */
    @Test
    public void favouritesFromSongMenus() throws Exception {
        home(true);
        View list = songList("清晨的歌", "晨光");
        rowMenu(AppRunner.withText(list, "晨光"), R.id.imgmore, "喜欢");
        assertEquals("成功添加到我的喜欢", toastAfter("成功添加到我的喜欢"));
        assertEquals(Collections.singleton(1001L), r.server.favouritesOf(MOBILE));
        // given up from the same menu, with no favourites screen open, the song is offered as a like again
        rowMenu(AppRunner.withText(list, "晨光"), R.id.imgmore, "取消喜欢");
        assertEquals("成功取消我的喜欢", toastAfter("成功取消我的喜欢"));
        r.run(300);
        rowMenu(AppRunner.withText(list, "晨光"), R.id.imgmore, "喜欢");
        assertEquals(Collections.singleton(1001L), r.server.favouritesOf(MOBILE));
        list.findViewById(R.id.fav_playlist_ll).performClick();
        assertEquals("已收藏到我的歌单", toastAfter("已收藏到我的歌单"));
        AppRunner.back(home);
        r.run(300);

        home.findViewById(R.id.mine_btn_ll).performClick();
        assertTrue(r.runUntil(3000, () -> "(1)".equals(((TextView) home.findViewById(R.id.fav_count)).getText().toString())));
        home.findViewById(R.id.fav_layout).performClick();
        assertTrue(r.runUntil(5000, () -> AppRunner.topFragment(home) instanceof FavMusicFragment && AppRunner.withText(top(), "晨光") != null));
        AppRunner.tap(top(), "晨光");
        assertTrue(r.runUntil(5000, () -> playing() != null && playing().musicUrl != null));
        assertEquals("晨光", playing().musicName);
        assertTrue(playing().musicUrl, playing().musicUrl.startsWith("http://127.0.0.1:" + r.server.port() + "/media/1001-"));
        rowMenu(AppRunner.withText(top(), "晨光"), R.id.local_more_icon, "取消喜欢");
        assertEquals("成功取消我的喜欢", toastAfter("成功取消我的喜欢"));
        assertEquals(Collections.emptySet(), r.server.favouritesOf(MOBILE));
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(top(), "晨光") == null));
        assertTrue(r.runUntil(3000, () -> "(0)".equals(((TextView) home.findViewById(R.id.fav_count)).getText().toString())));
        AppRunner.back(home);
        r.run(300);

        home.findViewById(R.id.playlist_layout).performClick();
        r.run(300);
        assertTrue(r.runUntil(5000, () -> AppRunner.withText(home.findViewById(R.id.fav_play_list_listview), "清晨的歌") != null));
        assertNotNull(AppRunner.withText(top(), "收藏的歌单"));
        AppRunner.tap(home.findViewById(R.id.fav_play_list_listview), "清晨的歌");
        assertTrue(r.runUntil(5000, () -> AppRunner.topFragment(home) instanceof PlayListActivity
                && AppRunner.withText(top(), "晨光") != null));
        assertTrue("the list opened is counted", ShadowLog.getLogsForTag("MobclickAgent.onEvent").stream()
                .anyMatch(log -> log.msg.equals("page_list_re onClick=0_清晨的歌")));
    }

    /** A guest: likes, collected song lists and 我喜欢的 ask to log in first; nothing reaches the server. */
    @Test
    public void guestIsAskedToLogIn() throws Exception {
        home(false);
        View list = songList("清晨的歌", "晨光");
        rowMenu(AppRunner.withText(list, "晨光"), R.id.imgmore, "喜欢");
        assertTrue(AppRunner.texts(AppRunner.latestDialog().getWindow().getDecorView()).contains("使用该功能，请先登录。"));
        AppRunner.latestDialog().dismiss();
        list.findViewById(R.id.fav_playlist_ll).performClick();
        assertTrue(AppRunner.texts(AppRunner.latestDialog().getWindow().getDecorView()).contains("使用该功能，请先登录。"));
        AppRunner.latestDialog().dismiss();
        AppRunner.back(home);
        r.run(300);
        home.findViewById(R.id.mine_btn_ll).performClick();
        home.findViewById(R.id.fav_layout).performClick();
        r.run(300);
        assertTrue(AppRunner.texts(AppRunner.latestDialog().getWindow().getDecorView()).contains("使用该功能，请先登录。"));
        assertFalse(AppRunner.topFragment(home) instanceof FavMusicFragment);
        assertEquals(Collections.emptySet(), r.server.favouritesOf(MOBILE));
    }

    /** A new list's name may be neither blank nor the name of a list the user has. */
    @Test
    public void newListNamesAreChecked() throws Exception {
        View root = myPlaylists(false);
        create(root, "  ");
        assertEquals("歌单名不能为空", ShadowToast.getTextOfLatestToast());
        AppRunner.back(home);
        r.run(200);
        create(root, "本地A");
        create(root, "本地A");
        assertEquals("已存在同名歌单", ShadowToast.getTextOfLatestToast());
        AppRunner.back(home);
        r.run(200);
        assertEquals(1, ((ListView) home.findViewById(R.id.play_list_listview)).getAdapter().getCount());
    }

    /** 添加到 from a song's menu: a new online list made with the song, a song it has refused, another added; a batch removed. */
    @Test
    public void songsAddedFromTheirMenus() throws Exception {
        home(true);
        View list = songList("清晨的歌", "晨光");
        rowMenu(AppRunner.withText(list, "晨光"), R.id.imgmore, "添加到");
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(home.findViewById(R.id.cr_menu), "新建歌单") != null));
        AppRunner.menuItem(home, "新建歌单");
        r.run(200);
        ((EditText) AppRunner.latestDialog().findViewById(R.id.playlist_input_txt)).setText("雨天");
        okDialog();
        assertEquals("添加到歌单成功", toastAfter("添加到歌单成功"));
        assertEquals(Map.of("雨天", List.of(1001L)), r.server.playlistsOf(MOBILE));

        rowMenu(AppRunner.withText(list, "晨光"), R.id.imgmore, "添加到");
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(home.findViewById(R.id.cr_menu), "雨天") != null));
        AppRunner.menuItem(home, "雨天");
        assertEquals("歌曲已在歌单", toastAfter("歌曲已在歌单"));
        rowMenu(AppRunner.withText(list, "雨后"), R.id.imgmore, "添加到");
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(home.findViewById(R.id.cr_menu), "雨天") != null));
        AppRunner.menuItem(home, "雨天");
        assertTrue(r.runUntil(3000, () -> r.server.playlistsOf(MOBILE).get("雨天").size() == 2));
        assertEquals(List.of(1001L, 1003L), r.server.playlistsOf(MOBILE).get("雨天"));

        AppRunner.back(home);
        r.run(300);
        home.findViewById(R.id.mine_btn_ll).performClick();
        home.findViewById(R.id.playlist_layout).performClick();
        r.run(300);
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(home.findViewById(R.id.play_list_listview), "2首歌曲") != null));
        create(home.getWindow().getDecorView(), "周末");
        assertEquals("创建歌单成功", toastAfter("创建歌单成功"));
        r.run(300);
        ListView mine = home.findViewById(R.id.play_list_listview);
        assertEquals(2, mine.getAdapter().getCount());
        assertNotNull(AppRunner.withText(mine, "周末"));
        assertNotNull(AppRunner.withText(mine, "雨天"));
        assertEquals("(2)", ((TextView) home.findViewById(R.id.playlist_count)).getText().toString());

        AppRunner.tap(mine, "雨天");
        assertTrue(r.runUntil(5000, () -> AppRunner.topFragment(home) instanceof MyPlaylistDetailFragment
                && AppRunner.withText(top(), "雨后") != null));
        top().findViewById(R.id.edit).performClick();
        r.run(300);
        top().findViewById(R.id.local_edit_all_layout).performClick();
        org.robolectric.Shadows.shadowOf(r.app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_add).performClick();
        okDialog();
        assertEquals("删除成功", toastAfter("删除成功"));
        assertEquals(List.of(), r.server.playlistsOf(MOBILE).get("雨天"));
    }

    /** Without the server: an online list can't be made, and My lists shows its failure view. */
    @Test
    public void withoutTheServer() throws Exception {
        View root = myPlaylists(true);
        r.server.stop();
        create(root, "周末");
        assertEquals("创建歌单失败", toastAfter("创建歌单失败"));
        assertEquals(View.GONE, top().findViewById(R.id.loading_default_ll).getVisibility());
        AppRunner.back(home);
        r.run(200);
        top().findViewById(R.id.reloading_btn).performClick();
        assertTrue(r.runUntil(5000, () -> top().findViewById(R.id.loading_faile_ll).isShown()));
    }
}
