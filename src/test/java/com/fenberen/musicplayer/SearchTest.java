package com.fenberen.musicplayer;

import static com.fenberen.musicplayer.AppRunner.tap;
import static com.fenberen.musicplayer.AppRunner.texts;
import static com.fenberen.musicplayer.AppRunner.topFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.PlayListActivity_Singer;
import com.fenberen.musicplayer.ui.search.SearchFragment;
import com.fenberen.musicplayer.ui.search.SearchResultFragment;
import com.fenberen.musicplayer.ui.singer.SingerFragment;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Search from home's search button: hot words, local history, song and singer results, singers by region. */
@RunWith(FreshAppRunner.class)
public class SearchTest {

    /** From the launcher through the first-launch notice to home, then its search button. */
    private static Activity openSearch(AppRunner r) throws Exception {
        Activity home = home(r);
        home.findViewById(R.id.search_btn).performClick();
        r.run(500);
        assertTrue(topFragment(home) instanceof SearchFragment);
        return home;
    }

    private static Activity home(AppRunner r) throws Exception {
        r.launch();
        r.run(500);
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        r.run(1500);
        return r.current();
    }

    private static void search(View result, String key) {
        TextView input = (TextView) result.findViewById(R.id.search_input_et);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The rows of a result list below its headers (the list's own header and the singers). */
    private static View songRow(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    @Test
    public void hotWordFindsSongsAndSingersIsRememberedAndPlays() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = openSearch(r);
        View search = topFragment(home).getView();
        assertEquals(Arrays.asList("晨光", "林一", "星河", "Paper Boats", "雨后"), texts(search.findViewById(R.id.hot_listview)));
        assertEquals(View.GONE, search.findViewById(R.id.history_layout).getVisibility());

        tap(search.findViewById(R.id.hot_listview), "林一");
        r.run(1000);
        View result = topFragment(home).getView();
        assertTrue(topFragment(home) instanceof SearchResultFragment);
        ViewGroup singers = (ViewGroup) result.findViewById(R.id.singer_list);
        assertEquals(Arrays.asList("林一"), texts(singers));
        ImageView picture = (ImageView) singers.getChildAt(0).findViewById(R.id.img_floder);
        // the server's picture, scaled to 48dp (the placeholder is 64 pixels square)
        assertEquals(BitmapUtil.dip2px(home, 48), ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        ListView songs = (ListView) result.findViewById(R.id.listview_song);
        assertEquals(Arrays.asList("晨光", "林一"), texts(songRow(songs, 0)));
        assertEquals(Arrays.asList("远方的信", "林一"), texts(songRow(songs, 1)));
        assertEquals(Arrays.asList("林一", "删除"), texts(search.findViewById(R.id.history_listview)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_layout).getVisibility());

        songRow(songs, 0).performClick();
        r.run(1000);
        PlayModel playing = MusicPlayManager.getInstance(home).getPlayModel();
        assertEquals("晨光", playing.musicName);
        assertTrue(playing.musicUrl, playing.musicUrl.endsWith("/media/1001-128.mp3"));

        tap(singers, "林一");
        r.run(1500);
        assertTrue(topFragment(home) instanceof PlayListActivity_Singer);
        View singer = topFragment(home).getView();
        assertEquals("林一", ((TextView) singer.findViewById(R.id.tvTitle)).getText().toString());
        List<String> shown = texts(singer.findViewById(R.id.listview));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("晨光", "远方的信")));
    }

    @Test
    public void singersByRegionAreGroupedByLetterAndOpenTheirSongs() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = openSearch(r);
        topFragment(home).getView().findViewById(R.id.singer1).performClick();
        r.run(1000);
        assertTrue(topFragment(home) instanceof SingerFragment);
        View region = topFragment(home).getView();
        ListView men = (ListView) region.findViewById(R.id.listview_ranking);
        // sorted by pinyin; a letter heads only the first singer of its group
        assertEquals(Arrays.asList("L", "林一", "Z", "张悦", "周航"), texts(men));
        assertTrue(texts(region).contains("华语歌手"));

        region.findViewById(R.id.rlOnlineBtn3).performClick();
        r.run(800);
        ViewPager tabs = (ViewPager) region.findViewById(R.id.main_viewpager);
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(texts(tabs).toString(), texts(tabs).contains("晨星乐队"));

        region.findViewById(R.id.rlOnlineBtn1).performClick();
        r.run(500);
        men.performItemClick(men.getChildAt(0), 0, 0);
        r.run(1500);
        View singer = topFragment(home).getView();
        TextView title = (TextView) singer.findViewById(R.id.tvTitle);
        assertEquals("林一", title.getText().toString());
        assertTrue(texts(singer.findViewById(R.id.listview)).containsAll(Arrays.asList("晨光", "远方的信")));

        // the title's arrow moves on to the next singer of the list, whose songs replace the first one's
        ((ViewGroup) singer.findViewById(R.id.playlist_viewpager)).getChildAt(0).findViewById(R.id.playlist_next_img).performClick();
        r.run(1500);
        assertEquals("张悦", title.getText().toString());
        assertEquals(0, ((HeaderViewListAdapter) ((ListView) singer.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter().getCount());

        ((ViewGroup) singer.findViewById(R.id.playlist_viewpager)).getChildAt(1).findViewById(R.id.playlist_pre_img).performClick();
        r.run(1500);
        assertEquals("林一", title.getText().toString());
        singer.findViewById(R.id.imgplay).performClick();
        r.run(1000);
        assertEquals("晨光", MusicPlayManager.getInstance(home).getPlayModel().musicName);
    }

    @Test
    public void typedWordsSuggestAndAnUnknownWordFindsNothing() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = openSearch(r);
        topFragment(home).getView().findViewById(R.id.search_do).performClick();
        r.run(500);
        View result = topFragment(home).getView();
        ((TextView) result.findViewById(R.id.search_input_et)).setText("星");
        r.run(800);
        View words = result.findViewById(R.id.key_listview);
        assertEquals(Arrays.asList("星河", "晨星乐队"), texts(words));

        tap(words, "晨星乐队");
        r.run(1000);
        assertEquals(View.GONE, words.getVisibility());
        assertEquals(Arrays.asList("星河", "晨星乐队"), texts(songRow((ListView) result.findViewById(R.id.listview_song), 0)));
        assertEquals(Arrays.asList("晨星乐队"), texts(result.findViewById(R.id.singer_list)));

        search(result, "不存在的歌");
        r.run(1000);
        assertEquals("无歌曲信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_null).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.listview_song).getVisibility());
    }

    @Test
    public void historyKeepsTheFiveNewestOnceEachAndForgetsOnDemand() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = openSearch(r);
        View search = topFragment(home).getView();
        search.findViewById(R.id.search_do).performClick();
        r.run(300);
        View result = topFragment(home).getView();
        for (String key : new String[] {"晨光", "林一", "星河", "雨后", "Hoshi", "Paper Boats", "林一"}) {
            search(result, key);
            r.run(300);
        }
        View history = search.findViewById(R.id.history_listview);
        assertEquals(Arrays.asList("林一", "删除", "Paper Boats", "删除", "Hoshi", "删除", "雨后", "删除", "星河", "删除"), texts(history));

        ((ViewGroup) history).getChildAt(0).findViewById(R.id.search_history_clean_one).performClick();
        assertEquals(Arrays.asList("Paper Boats", "删除", "Hoshi", "删除", "雨后", "删除", "星河", "删除", "晨光", "删除"), texts(history));

        tap(history, "Hoshi");
        r.run(1000);
        assertEquals(Arrays.asList("Hoshi", "Mina"), texts(songRow((ListView) topFragment(home).getView().findViewById(R.id.listview_song), 0)));
        assertEquals("Hoshi", texts(history).get(0));

        search.findViewById(R.id.clear_history).performClick();
        r.run(300);
        search(result, "雨后");
        r.run(500);
        assertEquals(Arrays.asList("雨后", "删除"), texts(history));
    }

    @Test
    public void withoutTheServerSearchesAndSingerListsFail() throws Exception {
        AppRunner r = new AppRunner();
        Activity home = home(r);
        r.server.stop();
        home.findViewById(R.id.search_btn).performClick();
        r.run(800);
        View search = topFragment(home).getView();
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.hot_listview)).getChildCount());

        search.findViewById(R.id.search_do).performClick();
        r.run(300);
        View result = topFragment(home).getView();
        search(result, "晨光");
        r.run(800);
        assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_null).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.loading_default_ll).getVisibility());

        result.findViewById(R.id.back).performClick();
        search.findViewById(R.id.singer2).performClick();
        r.run(800);
        View region = topFragment(home).getView();
        assertEquals(View.VISIBLE, region.findViewById(R.id.loading_faile_ll).getVisibility());
        assertNull(AppRunner.withText(region.findViewById(R.id.listview_ranking), "Haruki"));
    }
}
