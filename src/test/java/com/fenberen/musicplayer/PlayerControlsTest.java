package com.fenberen.musicplayer;

import static com.fenberen.musicplayer.PlaybackTest.media;
import static com.fenberen.musicplayer.PlaybackTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.fenberen.musicplayer.lockScreen.LockActivity;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.view.lrc.LyricView;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Lock-screen player, headset and media buttons, notification controls, pause on calls. */
@RunWith(FreshAppRunner.class)
public class PlayerControlsTest {
    private AppRunner r;
    private Activity home;

    /** Home reached from the launcher, and Paper Boats, the first new song, tapped and playing. */
    private void playFirstNewSong() throws Exception {
        r = PlaybackTest.start(200000, new ArrayList<ShadowMediaPlayer>());
        home = r.current();
        PlaybackTest.newSongs(r, home).get(0).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));
    }

    private static Status status() {
        return MusicPlayerServiceManager.getPlayerStatus();
    }

    private void button(int keyCode) {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        r.app.sendBroadcast(press);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * LockService, which the app starts, opens the lock-screen player when the screen goes off while a song
     * plays (not while nothing plays); it shows the song and its lyric, and its buttons pause, resume and skip.
     */
    @Test
    public void screenOffWhilePlayingOpensTheLockScreenPlayer() throws Exception {
        r = PlaybackTest.start(200000, new ArrayList<ShadowMediaPlayer>());
        home = r.current();
        Intent lockService = shadowOf(r.app).getNextStartedService();
        assertEquals(LockService.class.getName(), lockService.getComponent().getClassName());
        r.startService(LockService.class, lockService);
        r.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        r.run(300);
        assertSame(home, r.current());

        PlaybackTest.newSongs(r, home).get(0).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));
        r.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        r.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        r.run(300);
        Activity lock = r.current();
        assertTrue(lock instanceof LockActivity);
        assertTrue(AppRunner.texts(lock.getWindow().getDecorView()).containsAll(List.of("Paper Boats", "Emma Hart")));
        LyricView lyric = lock.findViewById(R.id.lock_lrc);
        assertTrue(lyric.getLyricParser().getAllLyric().contains("Paper boats upon the stream"));

        lock.findViewById(R.id.lock_btnPlayOrPause).performClick();
        assertEquals(Status.paused, status());
        r.run(600);
        lock.findViewById(R.id.lock_btnPlayOrPause).performClick();
        assertEquals(Status.started, status());
        r.run(600);
        lock.findViewById(R.id.lock_btnPlayNext).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1007))));
        assertTrue(AppRunner.texts(lock.getWindow().getDecorView()).contains("Summer Lights"));
    }

    /**
     * MEDIA_BUTTON broadcasts reach the manifest's receiver: play/pause toggles and next skips; the headset's single
     * key pauses on one press and skips on two; unplugging the headset pauses.
     */
    @Test
    public void headsetAndMediaButtonsControlPlayback() throws Exception {
        playFirstNewSong();
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(Status.paused, status());
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(Status.started, status());
        button(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1007))));

        r.run(1100);
        button(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(Status.started, status());
        assertTrue(r.runUntil(3000, () -> status() == Status.paused));
        r.run(1100);
        button(KeyEvent.KEYCODE_HEADSETHOOK);
        Thread.sleep(50);
        button(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1005))));

        r.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        r.run(300);
        assertEquals(Status.paused, status());
    }

    /**
     * The playback notification names the song; its buttons send ImusicApplication's status-bar broadcasts that
     * pause, resume, skip and go back; swiping it away pauses and takes it down.
     */
    @Test
    public void notificationButtonsControlPlaybackAndSwipingItAwayPauses() throws Exception {
        playFirstNewSong();
        NotificationManager nm = (NotificationManager) r.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(10000);
        assertNotNull(notification);
        View bar = notification.contentView.apply(r.app, null);
        assertTrue(AppRunner.texts(bar).contains("Paper Boats - Emma Hart"));

        bar.findViewById(R.id.ib_pausePlay).performClick();
        r.run(300);
        assertEquals(Status.paused, status());
        bar.findViewById(R.id.ib_pausePlay).performClick();
        r.run(300);
        assertEquals(Status.started, status());
        bar.findViewById(R.id.player_next_btn).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1007))));
        assertTrue(AppRunner.texts(shadowOf(nm).getNotification(10000).contentView.apply(r.app, null))
                .contains("Summer Lights - The Lanterns"));
        r.run(300);
        bar.findViewById(R.id.player_pre_btn).performClick();
        assertTrue(r.runUntil(8000, () -> playing(media(r, 1008))));

        notification.deleteIntent.send();
        r.run(300);
        assertEquals(Status.paused, status());
        assertTrue(r.runUntil(3000, () -> shadowOf(nm).getNotification(10000) == null));
    }

    /**
     * A ringing call pauses the song, which comes back a few seconds after the call ends; taps during a call do
     * nothing; a song the user paused stays paused after a call. A short loss of audio focus pauses until focus
     * returns; a lasting loss pauses for good.
     */
    @Test
    public void callsAndAudioFocusPauseAndResumePlayback() throws Exception {
        playFirstNewSong();
        TelephonyManager phone = (TelephonyManager) r.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Status.paused, status());
        home.findViewById(R.id.mini_player_play_or_pause_btn).performClick();
        assertEquals(Status.paused, status());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Status.paused, status());
        assertTrue(r.runUntil(3000, () -> status() == Status.started));

        r.run(800);
        home.findViewById(R.id.mini_player_play_or_pause_btn).performClick();
        assertEquals(Status.paused, status());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(Status.paused, status());

        r.run(800);
        home.findViewById(R.id.mini_player_play_or_pause_btn).performClick();
        assertEquals(Status.started, status());
        AudioManager audio = (AudioManager) r.app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Status.paused, status());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Status.started, status());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Status.paused, status());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Status.paused, status());
    }
}
