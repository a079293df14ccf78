package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;

import com.fenberen.musicplayer.mv.VideoPlayerActivity;
import com.fenberen.musicplayer.mv.VideoView;
import com.fenberen.musicplayer.ui.MusicLibraryView;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_MusicTopic;
import com.fenberen.musicplayer.ui.musiclib.MVListFragment;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Recommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** The MV list and MV playback. */
@RunWith(FreshAppRunner.class)
public class MvTest {
    private AppRunner r;

    /** Launcher, notice accepted, home with the recommend page filled; returns the Online tab's view. */
    private View online() throws Exception {
        r = new AppRunner();
        r.launch();
        assertTrue("first-launch notice", r.runUntil(10000, () -> AppRunner.latestDialog() != null));
        AppRunner.latestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue("recommend page filled", r.runUntil(30000, () -> AppRunner.find(r.current().getWindow().getDecorView(), Ctrl_MusicTopic.class) != null));
        return AppRunner.find(r.current().getWindow().getDecorView(), MusicLibraryView.class);
    }

    /** The MV screen once the device has made its video surface, with the server's MV file known to the media player. */
    private VideoView video(String mv, java.io.IOException failure) throws Exception {
        assertTrue(r.runUntil(15000, () -> r.current() instanceof VideoPlayerActivity && !r.current().isFinishing()));
        Activity screen = r.current();
        VideoView view = screen.findViewById(R.id.mv_videoview);
        String url = "http://127.0.0.1:" + r.server.port() + "/media/" + mv;
        DataSource source = DataSource.toDataSource(screen, Uri.parse(url));
        if (failure == null) {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 100));
        } else {
            ShadowMediaPlayer.addException(source, failure);
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return view;
    }

    /** The MV tab lists the server's MVs; one tapped plays in the MV screen, which pauses and resumes it. */
    @Test
    public void mvTabPlaysTheMv() throws Exception {
        View lib = online();
        AppRunner.tap(lib, "MV");
        View list = AppRunner.find(lib, MVListFragment.class);
        assertTrue(r.runUntil(15000, () -> AppRunner.withText(list, "Paper Boats") != null));
        assertTrue(AppRunner.texts(list).containsAll(Arrays.asList("Summer Lights", "The Lanterns", "晨光", "林一", "Paper Boats", "Emma Hart")));

        AppRunner.tap(list, "晨光");
        VideoView view = video("mv502", null);
        Activity screen = r.current();
        assertTrue(r.runUntil(15000, view::isPlaying));
        assertEquals(Arrays.asList("晨光", "林一"), AppRunner.texts(screen.findViewById(R.id.top_controll)));

        screen.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(view.isPlaying());
        screen.findViewById(R.id.play_pause_btn).performClick();
        assertTrue(view.isPlaying());
        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(r.runUntil(15000, screen::isFinishing));
    }

    /**
     * The recommend page's MV cards open the same screen; with the server gone, an MV whose stream can't be opened is
     * reported, and the MV tab shows its failure view and says so.
     */
    @Test
    public void recommendMvAndServerGone() throws Exception {
        View lib = online();
        View rec = AppRunner.find(lib, MusicLib_Recommand.class);
        AppRunner.tap(rec.findViewById(R.id.grvmv), "Summer Lights");
        VideoView view = video("mv501", null);
        assertTrue(r.runUntil(15000, view::isPlaying));
        assertEquals(Arrays.asList("Summer Lights", "The Lanterns"), AppRunner.texts(r.current().findViewById(R.id.top_controll)));
        r.current().finish();

        r.server.stop();
        AppRunner.tap(rec.findViewById(R.id.grvmv), "晨光");
        view = video("mv502", new java.io.IOException("connection refused"));
        r.run(500);
        assertFalse(view.isPlaying());
        assertEquals(1, ShadowToast.shownToastCount());

        AppRunner.tap(lib, "MV");
        View list = AppRunner.find(lib, MVListFragment.class);
        assertTrue(r.runUntil(15000, () -> list.findViewById(R.id.loading_faile_ll).isShown()));
        assertEquals(r.app.getString(R.string.loading_fail_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(list.findViewById(R.id.reloading_btn).isShown());
    }
}
