package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.my.MusicEditFragment;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicFloderFragment;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicFragment;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicOtherSongFragment;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicSingerFragment;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicSongFragment;
import com.fenberen.musicplayer.ui.my.localmusic.search.LocalSearchResultFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Local music from home → Mine → 本地音乐, read from the device's media store and the files on the SD card. */
@RunWith(FreshAppRunner.class)
public class LocalMusicTest {
    private AppRunner r;
    private FragmentActivity home;
    private File sunny, rice, hello;

    /** Three songs (two singers, two folders) and one of exactly 60 s, then home → Mine → 本地音乐. */
    private View openLocalMusic() throws Exception {
        r = new AppRunner();
        sunny = r.addLocalSong("music", "晴天", "周杰伦", "叶惠美", 240000);
        rice = r.addLocalSong("music", "稻香", "周杰伦", "魔杰座", 220000);
        hello = r.addLocalSong("Download", "Hello", "Adele", "25", 300000);
        r.addLocalSong("Download", "Intro", "Adele", "25", 60000);
        return localSongs("3首歌曲", "Hello");
    }

    /** Home → Mine (once it counts the songs added) → 本地音乐, once its songs tab shows the given song. */
    private View localSongs(String count, String shown) throws Exception {
        home = (FragmentActivity) r.launchHome();
        home.findViewById(R.id.mine_btn_ll).performClick();
        assertTrue(r.runUntil(5000, () -> count.equals(text(R.id.song_count))));
        home.findViewById(R.id.local_music_layout).performClick();
        View songs = view(LocalMusicSongFragment.class);
        assertTrue(r.runUntil(5000, () -> AppRunner.withText(songs, shown) != null));
        return songs;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The view of the fragment of this class, once it is added. */
    private View view(Class<? extends Fragment> c) throws Exception {
        r.runUntil(3000, () -> AppRunner.fragment(home, c) != null);
        return AppRunner.fragment(home, c).getView();
    }

    private static View row(View in) {
        while (!(in.getParent() instanceof android.widget.ListView)) {
            in = (View) in.getParent();
        }
        return in;
    }

    private PlayModel playing() {
        return MusicPlayManager.getInstance(home).getPlayModel();
    }

    /** The songs tab, a singer's songs with play all, and the folders, as the media store has them. */
    @Test
    public void songsSingersAndFoldersFromTheMediaStore() throws Exception {
        View songs = openLocalMusic();
        assertEquals("(3首)", ((TextView) songs.findViewById(R.id.song_count)).getText().toString());
        assertNull("60 s and shorter are no songs", AppRunner.withText(songs, "Intro"));

        AppRunner.withText(view(LocalMusicFragment.class), "歌手").performClick();
        View singers = view(LocalMusicSingerFragment.class);
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(singers, "周杰伦") != null));
        assertEquals(List.of("Adele", "1首", "周杰伦", "2首"), AppRunner.texts(singers));
        AppRunner.clickRow(AppRunner.withText(singers, "周杰伦"));
        View singer = view(LocalMusicOtherSongFragment.class);
        assertEquals(List.of("周杰伦", "播放全部", "(2首)", "D", "稻香", "周杰伦", "Q", "晴天", "周杰伦"), AppRunner.texts(singer));
        AppRunner.withText(singer, "播放全部").performClick();
        r.run(500);
        assertEquals(rice.getPath(), playing().musicUrl);
        assertEquals(2, MusicPlayManager.getInstance(home).getPlayList().size());

        AppRunner.withText(view(LocalMusicFragment.class), "文件夹").performClick();
        View folders = view(LocalMusicFloderFragment.class);
        assertTrue(r.runUntil(3000, () -> AppRunner.withText(folders, "music") != null));
        assertEquals(List.of("Download", "1首 " + hello.getParent(), "music", "2首 " + sunny.getParent()), AppRunner.texts(folders));
    }

    /** 搜索 matches the key word in a song's name or singer; no match shows the empty page; a hit plays. */
    @Test
    public void searchByNameOrSinger() throws Exception {
        openLocalMusic();
        searchIcon(view(LocalMusicFragment.class)).performClick();
        View search = view(LocalSearchResultFragment.class);
        EditText key = search.findViewById(R.id.search_input_et);
        key.setText("周");
        r.run(500);
        assertEquals(List.of("返回", "周", "下拉刷新", "稻香", "周杰伦", "晴天", "周杰伦"), AppRunner.texts(search));
        key.setText("ADE");
        r.run(500);
        assertEquals(List.of("返回", "ADE", "下拉刷新", "Hello", "Adele"), AppRunner.texts(search));
        AppRunner.clickRow(AppRunner.withText(search, "Hello"));
        r.run(500);
        assertEquals(hello.getPath(), playing().musicUrl);
        key.setText("xyz");
        r.run(500);
        assertEquals(List.of("返回", "xyz", "没有找到相关歌曲"), AppRunner.texts(search));
    }

    /** A title and singer of two words are shown as tagged and found with their space; Latin and Chinese titles sort by letter. */
    @Test
    public void namesKeepTheirSpacesAndSortByLetter() throws Exception {
        r = new AppRunner();
        r.addLocalSong("music", "Evening Tide", "Nora Vale", "Coast", 240000);
        r.addLocalSong("music", "白桦林", "朴树", "我去2000年", 240000);
        View songs = localSongs("2首歌曲", "白桦林");
        assertEquals(List.of("播放全部", "(2首)", "B", "白桦林", "朴树", "E", "Evening Tide", "Nora Vale"), AppRunner.texts(songs));

        searchIcon(view(LocalMusicFragment.class)).performClick();
        View search = view(LocalSearchResultFragment.class);
        ((EditText) search.findViewById(R.id.search_input_et)).setText("evening tide");
        r.run(500);
        assertEquals(List.of("返回", "evening tide", "下拉刷新", "Evening Tide", "Nora Vale"), AppRunner.texts(search));
    }

    /** The title bar's search icon (its name is not shown). */
    private static View searchIcon(View root) {
        if (root instanceof TextView && "搜索".equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = searchIcon(((ViewGroup) root).getChildAt(i));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Batch edit: 删除 with "同时删除本地文件" takes the file too; without it the file stays. Both leave the media store. */
    @Test
    public void batchEditDeletesSongsAndOptionallyTheirFiles() throws Exception {
        View songs = openLocalMusic();
        deleteInEditor(songs, "晴天", true);
        assertFalse(sunny.exists());
        deleteInEditor(songs, "Hello", false);
        assertTrue(hello.exists());
        assertEquals("歌曲删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("播放全部", "(1首)", "D", "稻香", "周杰伦"), AppRunner.texts(songs));
        try (Cursor c = home.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title"}, null, null, null)) {
            assertEquals(2, c.getCount()); // 稻香 and the 60 s Intro
        }
    }

    private void deleteInEditor(View songs, String song, boolean withFile) throws Exception {
        songs.findViewById(R.id.edit).performClick();
        r.run(500);
        Activity edit = r.current();
        assertTrue(edit instanceof MusicEditFragment);
        row(AppRunner.withText(edit.getWindow().getDecorView(), song)).performClick();
        edit.findViewById(R.id.bottom_del).performClick();
        Dialog confirm = AppRunner.latestDialog();
        assertEquals("已选中1首歌曲，确定要删除？", ((TextView) confirm.findViewById(R.id.remove_musicinfo_dialog_content)).getText().toString());
        ((CheckBox) confirm.findViewById(R.id.remove_musicinfo_dialog_checkbox)).setChecked(withFile);
        AppRunner.withText(confirm.getWindow().getDecorView(), "确  定").performClick();
        assertTrue(r.runUntil(3000, edit::isFinishing));
        r.run(500);
    }

    /** A row's menu: 稍后播 queues the song after the playing one; 设铃声 → 设闹钟铃声 makes a copy in the alarms folder the alarm. */
    @Test
    public void rowMenuPlaysNextAndSetsTheAlarm() throws Exception {
        View songs = openLocalMusic();
        AppRunner.clickRow(AppRunner.withText(songs, "Hello"));
        r.run(500);
        assertEquals(hello.getPath(), playing().musicUrl);

        rowMenu(songs, "稻香", "稍后播");
        assertEquals("成功添加到下一首", ShadowToast.getTextOfLatestToast());
        List<PlayModel> queue = MusicPlayManager.getInstance(home).getPlayList();
        assertEquals(hello.getPath(), queue.get(1).musicUrl);
        assertEquals(rice.getPath(), queue.get(2).musicUrl);

        rowMenu(songs, "稻香", "设铃声");
        AppRunner.touch(AppRunner.withText(home.findViewById(R.id.cr_menu), "设闹钟铃声"));
        r.run(500);
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_ALARM);
        assertNotNull(alarm);
        try (Cursor c = home.getContentResolver().query(alarm, new String[] {"_data", "is_alarm"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(new File(rice.getParentFile().getParentFile(), Environment.DIRECTORY_ALARMS + "/" + rice.getName()).getPath(), c.getString(0));
            assertEquals(1, c.getInt(1));
        }
    }

    private void rowMenu(View songs, String song, String item) throws Exception {
        row(AppRunner.withText(songs, song)).findViewById(R.id.local_more_icon).performClick();
        r.run(300);
        AppRunner.touch(AppRunner.withText(home.findViewById(R.id.cr_menu), item));
        r.run(500);
    }
}
