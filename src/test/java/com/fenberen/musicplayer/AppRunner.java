package com.fenberen.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.google.android.exoplayer.player.MusicExoPlayerImpl;
import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.globalLibrary.util.TelephoneListener.TelephoneMonitor;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.music.imp.PlayerBase;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.MusicServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

    /**
     * A new process, as far as tests of playback need one. Robolectric loads the app's classes once per run, so their
     * static state outlives a test: this clears the playback singletons (player, service binder and player, status
     * handlers, headset and call listeners, the playback notification), the click debounce times, the tables known to
     * exist and the screens' server URLs, and points the default preferences that SharedPreferencesUtil keeps at the
     * current application's, emptied. Call it before a test and after it, so that later tests start clean too.
     */
    public static void freshProcess() throws Exception {
        clear(MusicPlayManager.class, "instance");
        clear(MusicPlayerServiceManager.class, "playerAIDL", "connectMap");
        clear(MusicPlayerService.class, "player", "mHandler", "playerStatusChangeHandlerList", "instance", "notification",
                "isPauseByAudioFocusLossTransient");
        clear(PlayerBase.class, "playerStatusChangeHandlerList");
        clear(MusicExoPlayerImpl.class, "internalPlayList");
        clear(HeadsetUtil.class, "headsetMediaButtonListener", "headsetStateListener", "isRegistHeadsetStateReceiver");
        clear(TelephoneMonitor.class, "listeners");
        clear(AppUtils.class, "notification", "remoteViews", "notificationManager");
        clear(EventHelper.class, "lastAccepted");
        clear(DatabaseHelper.class, "CREATE_TABLE_NAME");
        clear(LockService.class, "isXJIntent", "isScreenOff");
        set(HttpProtocol.class, "mUrlrotocol", null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        set(SharedPreferencesUtil.class, "mSharedPreferences", prefs);
    }

    private static void set(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void clear(Class<?> cls, String... fields) throws Exception {
        for (String name : fields) {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else {
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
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

    /** Runs the app (as run does) until the condition holds or the time is up; tells whether it holds. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return condition.getAsBoolean();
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
}
