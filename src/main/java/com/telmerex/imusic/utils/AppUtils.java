package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.mv.VideoPlayerActivity;
import com.fenberen.musicplayer.util.BitmapUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 应用级工具：提示、播放通知栏、通话状态、分享与退出。
 */
public class AppUtils {

    /** 应用是否已退到后台，由界面的 onStop/onResume 写入，桌面歌词读取 */
    public static boolean isAppAtBackground = false;

    /** 播放通知，initNotification 之前与 hideNotification 之后为 null */
    public static Notification notification;

    private static final int PLAY_NOTIFICATION_ID = 10000;
    private static RemoteViews remoteViews;
    private static NotificationManager notificationManager;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWarn(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastOK(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    /** Toasts need the main thread; calls from worker threads are posted there. */
    private static void toast(final Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    public static void hideInputKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 退出应用：停止播放并释放播放服务，收起通知栏，结束当前界面与进程。
     */
    public static void exitApp(Context context) {
        MusicPlayManager.getInstance(context).stopPlayMusic(true);
        hideNotification(context);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }

    public static boolean isCalling(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** True when this app's main process is not in the foreground. */
    public static boolean isApplicationAtBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * 创建播放通知（R.layout.statusbar）：点击回到应用，按钮发出 ImusicApplication 的通知栏广播，
     * 划掉通知时暂停播放。已创建时不重复创建。
     */
    public static void initNotification(Context context) {
        if (notification != null) {
            return;
        }
        Context app = context.getApplicationContext();
        remoteViews = new RemoteViews(app.getPackageName(), R.layout.statusbar);
        remoteViews.setOnClickPendingIntent(R.id.ib_pausePlay, broadcast(app, ImusicApplication.StatuBarPlayState));
        remoteViews.setOnClickPendingIntent(R.id.player_pre_btn, broadcast(app, ImusicApplication.StatuBarPrev));
        remoteViews.setOnClickPendingIntent(R.id.player_next_btn, broadcast(app, ImusicApplication.StatuBarNext));
        Intent open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notification = new Notification.Builder(app)
                .setSmallIcon(R.drawable.zx_logo)
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(broadcast(app, ImusicApplication.StatuBarRemove))
                .build();
        notification.contentView = remoteViews;
    }

    private static PendingIntent broadcast(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** 歌曲信息写入文字控件 */
    public static void setRemoteView(Context context, int viewId, PlayModel playModel) {
        if (remoteViews != null && playModel != null) {
            String singer = TextUtils.isEmpty(playModel.songerName) ? "" : " - " + playModel.songerName;
            remoteViews.setTextViewText(viewId, playModel.musicName + singer);
        }
    }

    /** 歌手图片写入图片控件 */
    public static void setRemoteView(Context context, int viewId, Drawable drawable) {
        if (remoteViews != null && drawable != null) {
            remoteViews.setImageViewBitmap(viewId, BitmapUtil.drawableToBitmap(drawable));
        }
    }

    /** 图片资源（如播放/暂停按钮）写入图片控件 */
    public static void setRemoteView(Context context, int viewId, int drawableId) {
        if (remoteViews != null) {
            remoteViews.setImageViewResource(viewId, drawableId);
        }
    }

    public static void showNotification(Context context) {
        if (notification != null) {
            notification.contentView = remoteViews;
            getNotificationManager(context).notify(PLAY_NOTIFICATION_ID, notification);
        }
    }

    public static void hideNotification(Context context) {
        getNotificationManager(context).cancel(PLAY_NOTIFICATION_ID);
        notification = null;
        remoteViews = null;
    }

    /** 通知栏“移除”之后收起播放通知 */
    public static void hideStatusBar(Context context) {
        hideNotification(context);
    }

    /**
     * 普通通知（如桌面歌词的锁定/解锁提示）。
     * @param title 标题，为 null 时用应用名
     */
    public static void showNormalNotification(Context context, PendingIntent intent, int iconId, String title,
            String ticker, String text, int notificationId) {
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Notification normal = new Notification.Builder(context)
                .setSmallIcon(iconId)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setOngoing(true)
                .build();
        getNotificationManager(context).notify(notificationId, normal);
    }

    /** Cancels a notification shown earlier through this class. */
    public static void clearNotification(int notificationId) {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 服务器下发的播放MV命令：取 mvName、mvSinger、mvPath（及 mvPath_h/_n/_s），
     * 暂停音乐后打开 MV 播放页。
     */
    public static void openMv(Context context, JSONObject json) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        for (String key : new String[] { "mvName", "mvSinger", "mvPath", "mvPath_h", "mvPath_n", "mvPath_s" }) {
            intent.putExtra(key, json.optString(key));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        MusicPlayManager.getInstance(context).pause();
        context.startActivity(intent);
    }

    /** 分享的文字：歌曲与其分享链接；没有歌曲时分享应用本身。 */
    public static String getShareText(Context context, PlayModel playModel) {
        if (playModel == null) {
            return "我要把音乐播放器分享给TA!";
        }
        return "我正在听" + playModel.songerName + "的《" + playModel.musicName + "》，一起来听吧："
                + "http://m.musicshare.example/share/" + playModel.resID + "?from=zte&cc=5396";
    }

    /** 用系统分享面板分享文字 */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkInstalled(Context context, String packageName) {
        return isPkgInstalled(context, packageName);
    }
}
