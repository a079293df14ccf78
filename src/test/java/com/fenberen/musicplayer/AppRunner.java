package com.fenberen.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.MusicServer;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app in Robolectric the way a device does: launcher intent, main looper, started activities. */
public class AppRunner {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public final MusicServer server = new MusicServer();

    /**
     * Starts the server stand-in and points the app's settings at it: the screens' hosts
     * (HttpProtocol.SERVER_HOST / FREE_SERVER_HOST) and the services' httpUrl (through the network debug file that
     * NetConfig reads from the SD card, which wins over the built-in netConfig.properties). The device has an SD card,
     * and the outside account app is not installed (its service is unbindable); see freshProcess.
     */
    public AppRunner() throws Exception {
        String base = server.start();
        HttpProtocol.SERVER_HOST = HttpProtocol.FREE_SERVER_HOST = "127.0.0.1:" + server.port() + "/imusic";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "imusic_network.debug"))) {
            out.write(("httpUrl=" + base + "/\n").getBytes("UTF-8"));
        }
        shadowOf(app).declareActionUnbindable("org.zx.AuthComp.IMyService");
        freshProcess();
    }

    /** Launches the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Lets the main looper and the app's threads run for the given time; activities the app starts are started. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            Thread.sleep(20);
        }
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** The visible text of a view tree, one entry per visible TextView. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Draws the window of the activity into a PNG, after a first frame and half a second (fades run as frames are drawn). */
    public static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        bmp.eraseColor(0);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first view of the given class in a view tree (depth first), or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Runs as run() does until the condition holds or the time is up; returns whether it holds. maxMillis is what a
     * device may take; a busy build machine runs the app's threads several times slower, so it waits three times as
     * long (a condition that holds ends the wait at once).
     */
    public boolean runUntil(long maxMillis, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 3 * maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return done.getAsBoolean();
    }

    /** The fragment shown last in the activity's fragment container (screens added on top of home). */
    public static android.support.v4.app.Fragment topFragment(Activity a) {
        List<android.support.v4.app.Fragment> all = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) != null && all.get(i).isAdded()) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The first visible TextView showing exactly this text, or null. */
    public static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps a visible text as a user does: the nearest view that handles clicks, or its row in a list. */
    public static void tap(View root, String text) {
        View v = withText(root, text);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** Starts the activity that the manifest's intent filters choose for an implicit intent, as the system does. */
    public Activity startFor(Intent intent) throws Exception {
        android.content.pm.ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        if (found == null) {
            throw new AssertionError("no activity takes " + intent);
        }
        return start(new Intent(intent).setClassName(app, found.activityInfo.name));
    }

    /**
     * As in a new app process on a device. The app's package is signed (user_authorize sends its MD5). Robolectric
     * keeps the app's statics between the tests of one JVM, where a device starts a new process: the screens' URL
     * map (built once, from the first test's SERVER_HOST), NetworkManager (it runs user_authorize once), the
     * preferences SharedPreferencesUtil took from the first test's Application, the tables DatabaseHelper remembers
     * as created in the first test's database, singletons holding the first test's context (the player, the phone's services), the pay-reload callbacks
     * of earlier screens and the click debounce times (taken on an earlier test's clock).
     */
    private void freshProcess() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("3082")};
        setStatic(HttpProtocol.class, "mUrlrotocol", null);
        setStatic(com.telmerex.net.NetworkManager.class, "instance", null);
        setStatic(com.fenberen.musicplayer.util.SharedPreferencesUtil.class, "mSharedPreferences",
                android.preference.PreferenceManager.getDefaultSharedPreferences(app));
        for (Object[] c : new Object[][] {{com.telmerex.globalLibrary.database.DatabaseHelper.class, "CREATE_TABLE_NAME"},
                {com.telmerex.imusic.utils.EventHelper.class, "lastAccepted"}}) {
            java.lang.reflect.Field f = ((Class<?>) c[0]).getDeclaredField((String) c[1]);
            f.setAccessible(true);
            f.getType().getMethod("clear").invoke(f.get(null));
        }
        com.fenberen.musicplayer.ui.HomeMainAcitivity.paySongReLoadCallBacks.clear();
        setStatic(com.telmerex.imusic.service.MusicPlayManager.class, "instance", null);
        setStatic(com.fenberen.musicplayer.util.PhoneUtil.class, "phoneUtil", null);
        setStatic(com.fenberen.musicplayer.manager.SearchHistoryManager.class, "shm", null);
    }

    private static void setStatic(Class<?> owner, String field, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private boolean mediaStore;

    /**
     * Puts a song on the SD card (the server stand-in's tone under the given name) and its row into the device's
     * media store, as the media scanner does. Returns the file.
     */
    public File addLocalSong(String folder, String title, String artist, String album, int durationMs) throws Exception {
        if (!mediaStore) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            mediaStore = true;
        }
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + title + ".mp3");
        file.getParentFile().mkdirs();
        try (InputStream in = MusicServer.class.getResourceAsStream("tone.mp3")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", file.getName());
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("duration", durationMs);
        v.put("_size", file.length());
        v.put("mime_type", "audio/mpeg");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** A finger's tap at the middle of the view, dispatched from its window's root as the screen does. */
    public static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the list row that holds this view, as a user's tap on the row does. */
    public static void clickRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Launches the app and goes home as a user does, accepting the first-launch notice where it shows (an earlier
     * test in the same class may have accepted it already: the app keeps that in a static).
     */
    public Activity launchHome() throws Exception {
        launch();
        run(500);
        if (latestDialog() != null) {
            latestDialog().findViewById(R.id.okBtn).performClick();
        }
        runUntil(5000, () -> current() instanceof HomeMainAcitivity);
        return current();
    }

    /** The added fragment of this class in the activity, looked for in fragments' own fragments (tabs) too; or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> c) {
        return findIn(activity.getSupportFragmentManager().getFragments(), c);
    }

    private static <T extends Fragment> T findIn(List<Fragment> fragments, Class<T> c) {
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            T in = f == null ? null : c.isInstance(f) ? c.cast(f) : findIn(f.getChildFragmentManager().getFragments(), c);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Hands the result a finished screen set to the screen that started it for a result, as the system does. */
    public void returnResult(Activity finished) {
        int i = screens.indexOf(screens.stream().filter(c -> c.get() == finished).findFirst().get());
        shadowOf(screens.get(i - 1).get()).receiveResult(finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs until this text has been toasted (at most 4 s; the app's own start-up toasts may come later). */
    public boolean toasted(String text) throws Exception {
        return runUntil(4000, () -> org.robolectric.shadows.ShadowToast.showedToast(text));
    }

    /**
     * Plays the system's part for one of the app's services: creates it, starts it with the given intent and hands
     * its onBind binder to the app's later bindService calls for it (Robolectric alone neither starts a service nor
     * binds to it).
     */
    public <T extends Service> T startService(Class<T> cls, Intent intent) {
        T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls),
                service.onBind(intent));
        return service;
    }

    /** The views of a type in a view tree, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** From now on every MediaPlayer the app makes plays any source for the given time; the list gets each player made. */
    public static List<ShadowMediaPlayer> mediaPlayers(int durationMs) {
        List<ShadowMediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        return made;
    }

    /** Puts a SIM card with this IMSI in the device, or none (null); call before launch(). */
    public void simCard(String imsi) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
    }

    /** Taps the item of the activity's action menu (its items take touches, not clicks) that shows this text. */
    public static void menuItem(Activity a, String text) {
        View v = withText(a.findViewById(R.id.cr_menu), text);
        while (!(v instanceof com.fenberen.musicplayer.view.PopMenuItem)) {
            v = (View) v.getParent();
        }
        touch(v);
    }

    /** The back key pressed and released. */
    public static void back(Activity a) {
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }
}
