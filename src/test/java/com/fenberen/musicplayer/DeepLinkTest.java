package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.WelcomeActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.MusicServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Deep links: a VIEW intent reaches WelcomeActivity, which hands its action to the home screen. */
@RunWith(FreshAppRunner.class)
public class DeepLinkTest {
    /** Opens the link the way the system does: the manifest's filters pick the activity. */
    private static void open(AppRunner r, Intent view) throws Exception {
        ResolveInfo target = r.app.getPackageManager().resolveActivity(view, 0);
        assertEquals(WelcomeActivity.class.getName(), target.activityInfo.name);
        r.start(view.setClassName(r.app, target.activityInfo.name));
    }

    private static PlayModel playing(AppRunner r) {
        return MusicPlayManager.getInstance(r.app).getPlayModel();
    }

    /** ?action=play: home opens and plays the song the link names, at the URL the server gives for it. */
    @Test
    public void playLinkOpensHomeAndPlaysTheSong() throws Exception {
        AppRunner r = new AppRunner();
        open(r, new Intent(Intent.ACTION_VIEW, Uri.parse("musicplayer://open?action=play&resId=1003&songName=雨后&singerName=苏晴")));
        r.runUntil(5000, () -> playing(r) != null && playing(r).resID == 1003 && playing(r).musicUrl != null);

        assertTrue(r.current() instanceof HomeMainAcitivity);
        assertEquals("http://127.0.0.1:" + r.server.port() + "/media/1003-128.mp3", playing(r).musicUrl);
        r.run(300);
        assertTrue(AppRunner.texts(r.current().findViewById(R.id.mini_player)).contains("雨后"));
    }

    /** A link with an action it does not know only opens home; a plain media URI handed to it is played. */
    @Test
    public void unknownActionOpensHomeAndAMediaUriIsPlayed() throws Exception {
        AppRunner r = new AppRunner();
        PlayModel before = playing(r);
        open(r, new Intent(Intent.ACTION_VIEW, Uri.parse("musicplayer://open?action=dance&resId=1003")));
        r.runUntil(3000, () -> r.current() instanceof HomeMainAcitivity);
        assertTrue(r.current() instanceof HomeMainAcitivity);
        r.run(1500); // past home's delayed action check
        assertSame(before, playing(r));

        File song = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        song.getParentFile().mkdirs();
        try (InputStream in = MusicServer.class.getResourceAsStream("tone.mp3")) {
            Files.copy(in, song.toPath());
        }
        r.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song)).setClass(r.app, WelcomeActivity.class));
        r.runUntil(3000, () -> r.screens.size() == 4);
        assertTrue(r.current() instanceof HomeMainAcitivity);
        assertEquals(song.getPath(), playing(r).musicUrl);
        assertEquals("tone", playing(r).musicName);
        assertEquals(1, playing(r).musicType);
    }
}
