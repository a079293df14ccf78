package com.fenberen.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.musicplayer.communication.HttpProtocol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.MusicServer;

import java.io.File;
import java.io.FileOutputStream;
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
     * and the outside account app is not installed (its service is unbindable).
     */
    public AppRunner() throws Exception {
        String base = server.start();
        HttpProtocol.SERVER_HOST = HttpProtocol.FREE_SERVER_HOST = "127.0.0.1:" + server.port() + "/imusic";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "imusic_network.debug"))) {
            out.write(("httpUrl=" + base + "/\n").getBytes("UTF-8"));
        }
        shadowOf(app).declareActionUnbindable("org.zx.AuthComp.IMyService");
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

    /** Draws the window of the activity into a PNG. */
    public static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** From now on every MediaPlayer the app makes plays any source for the given time; the list gets each player made. */
    public static List<ShadowMediaPlayer> mediaPlayers(int durationMs) {
        List<ShadowMediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        return made;
    }

    /** The first visible TextView under root with the given text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on v: down and up at its corner, given to v or the nearest parent that takes the touch. */
    public static void tap(View v) {
        while (!v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0))) {
            v = (View) v.getParent();
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Runs as run() does until the condition holds or maxMillis have passed; returns whether it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier done, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return done.getAsBoolean();
    }

    /**
     * Static fields of the app outlive a test in this JVM: SharedPreferencesUtil keeps the first test's preferences
     * (notice accepted, user signed in), HttpProtocol the URLs of the first test's server, DatabaseHelper the names of
     * the tables it made, MusicPlayManager the first test's context (its database work then goes to that test's
     * database). Points them at this test.
     */
    public void forgetEarlierTests() throws Exception {
        setStatic(com.fenberen.musicplayer.util.SharedPreferencesUtil.class, "mSharedPreferences",
                android.preference.PreferenceManager.getDefaultSharedPreferences(app));
        forgetStatics();
    }

    /** For the tests after this one (which may not call forgetEarlierTests): empties the kept preferences and the rest. */
    public static void forgetThisTest() throws Exception {
        ((android.content.SharedPreferences) field(com.fenberen.musicplayer.util.SharedPreferencesUtil.class, "mSharedPreferences")
                .get(null)).edit().clear().commit();
        forgetStatics();
    }

    private static void forgetStatics() throws Exception {
        setStatic(HttpProtocol.class, "mUrlrotocol", null);
        ((java.util.Set<?>) field(com.telmerex.globalLibrary.database.DatabaseHelper.class, "CREATE_TABLE_NAME").get(null)).clear();
        setStatic(com.telmerex.imusic.service.MusicPlayManager.class, "instance", null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }

    private static java.lang.reflect.Field field(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
