package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.musicplayer.ui.ImusicMusicPicker;
import com.fenberen.musicplayer.ui.ZTEPlayerAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Audio the system hands to the app: VIEW plays it in ZTEPlayerAcitvity, PICK chooses a song with ImusicMusicPicker. */
@RunWith(FreshAppRunner.class)
public class ExternalAudioTest {
    private static final String[] AUDIO = {"_id", "title", "artist", "album", "_data", "duration", "_size", "mime_type"};

    /** The device's media store (or MMS store): the rows of every query. */
    public static class Store extends ContentProvider {
        static String[] columns;
        static List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<MediaPlayer> players = new ArrayList<>();

    /** The device, with audio files of the given length that its media player can play. */
    private AppRunner device(int millis, Uri... playable) throws Exception {
        AppRunner r = new AppRunner();
        for (Uri uri : playable) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.app, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return r;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void viewedAudioPlaysUntilItEnds() throws Exception {
        Uri song = Uri.parse("file:///sdcard/Music/My%20Song.mp3");
        AppRunner r = device(3000, song);
        Activity player = r.startFor(new Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/mpeg"));
        assertTrue(player instanceof ZTEPlayerAcitvity);
        r.run(200);
        assertEquals("My Song.mp3", text(player, R.id.songname));
        assertEquals("00:03", text(player, R.id.total_time));
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());

        player.findViewById(R.id.mediaController).performClick();
        assertFalse(playing.isPlaying());
        player.findViewById(R.id.mediaController).performClick();
        assertTrue(playing.isPlaying());

        r.run(1500);
        assertTrue("the player closes when the song ends", player.isFinishing());
    }

    @Test
    public void messageAndMailAttachmentsAreNamedAndLeavingStopsUnlessLocked() throws Exception {
        Uri part = Uri.parse("content://mms/part/7"), mail = Uri.parse("content://com.android.email.attachmentprovider/1/4/RAW");
        AppRunner r = device(60000, part, mail);
        Store.columns = new String[] {"_id", "name", "cl"};
        Store.rows = Arrays.asList(new Object[][] {{7, "voice.mp3", "part7.mp3"}});
        Robolectric.setupContentProvider(Store.class, "mms");

        Activity player = r.startFor(new Intent(Intent.ACTION_VIEW).setDataAndType(part, "audio/mpeg"));
        r.run(200);
        assertEquals("voice.mp3", text(player, R.id.songname));
        shadowOf(r.app.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        r.screens.get(r.screens.size() - 1).pause();
        r.run(800);
        assertFalse("behind the lock screen it plays on", player.isFinishing());
        assertTrue(players.get(players.size() - 1).isPlaying());

        player = r.startFor(new Intent(Intent.ACTION_VIEW).setDataAndType(mail, "audio/mpeg"));
        r.run(200);
        assertEquals("Email Attachment", text(player, R.id.songname));
        shadowOf(r.app.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(false);
        r.screens.get(r.screens.size() - 1).pause();
        r.run(800);
        assertTrue(player.isFinishing());
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    private static void mediaStore(Object[]... songs) {
        Store.columns = AUDIO;
        Store.rows = Arrays.asList(songs);
        Robolectric.setupContentProvider(Store.class, "media");
    }

    @Test
    public void pickedSongIsPreviewedAndReturnedAsItsMediaStoreUri() throws Exception {
        AppRunner r = device(180000, Uri.parse("/sdcard/Music/yuhou.mp3"));
        mediaStore(new Object[] {11, "晨光", "林一", "晨光", "/sdcard/Music/chenguang.mp3", 200000, 3200000L, "audio/mpeg"},
                new Object[] {12, "提示音", null, null, "/sdcard/Notifications/ding.mp3", 60000, 9000L, "audio/mpeg"},
                new Object[] {13, "雨后", "苏晴", "雨后", "/sdcard/Music/yuhou.mp3", 180000, 2900000L, "audio/mpeg"});
        Activity picker = r.startFor(new Intent(Intent.ACTION_PICK).setType("audio/*"));
        assertTrue(picker instanceof ImusicMusicPicker);
        r.run(300);
        ListView list = (ListView) picker.findViewById(R.id.picker_listview);
        // a minute or shorter is no song
        assertEquals(Arrays.asList("晨光--林一", "雨后--苏晴"), AppRunner.texts(list));

        list.performItemClick(list.getChildAt(1), 1, 0);
        MediaPlayer preview = players.get(players.size() - 1);
        assertTrue(preview.isPlaying());
        assertTrue(preview.isLooping());

        picker.findViewById(R.id.btn_sure).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("content://media/external/audio/media/13"), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void confirmingWithoutATapGivesTheFirstSongCancelAndAnEmptyStoreGiveNone() throws Exception {
        AppRunner r = device(0);
        mediaStore(new Object[] {11, "晨光", "林一", "晨光", "/sdcard/Music/chenguang.mp3", 200000, 3200000L, "audio/mpeg"},
                new Object[] {13, "雨后", "苏晴", "雨后", "/sdcard/Music/yuhou.mp3", 180000, 2900000L, "audio/mpeg"});
        Intent pick = new Intent(Intent.ACTION_PICK).setType("audio/*");
        Activity picker = r.startFor(pick);
        r.run(300);
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(Uri.parse("content://media/external/audio/media/11"), shadowOf(picker).getResultIntent().getData());

        picker = r.startFor(pick);
        r.run(300);
        picker.findViewById(R.id.btn_cancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        mediaStore();
        picker = r.startFor(pick);
        r.run(300);
        picker.findViewById(R.id.btn_sure).performClick();
        assertFalse("nothing to return", picker.isFinishing());
    }

    /** 扫描 hands the SD card's songs to the media scanner; a scan after a cancelled one does so again. */
    @Test
    public void scanningAfterACancelledScanScansTheCardAgain() throws Exception {
        AppRunner r = device(0);
        mediaStore();
        Activity picker = r.startFor(new Intent(Intent.ACTION_PICK).setType("audio/*"));
        r.run(300);
        picker.findViewById(R.id.refresh).performClick();
        AppRunner.latestDialog().findViewById(R.id.btnCancel).performClick();
        r.run(500);

        File song = new File(Environment.getExternalStorageDirectory(), "Music/yuhou.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        picker.findViewById(R.id.refresh).performClick();
        assertTrue(r.runUntil(1000, () -> ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath())));
    }
}
