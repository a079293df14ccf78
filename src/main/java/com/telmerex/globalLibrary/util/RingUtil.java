package com.telmerex.globalLibrary.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.telmerex.imusic.model.PlayModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 系统铃声：把音频文件设为默认来电/通知/闹钟铃声，判断文件是否正被用作默认铃声。
 */
public class RingUtil {

    private static final int[] TYPES = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
            RingtoneManager.TYPE_ALARM };

    /** path 是否为默认来电、通知或闹钟铃声 */
    public static boolean isDefault(Context context, String path) {
        for (int type : TYPES) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            if (uri != null && path != null && path.equals(getColumn(context.getContentResolver(), uri, MediaStore.MediaColumns.DATA))) {
                return true;
            }
        }
        return false;
    }

    private static String getColumn(ContentResolver resolver, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] { column }, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 把 path 登记到媒体库（已登记则更新）并设为 ringType 类型的默认铃声。
     * ringType 为 RingtoneManager 的类型；5 是双卡手机第二张卡的来电铃声，系统只有一个来电铃声设置，按来电铃声设。
     * Android 10 起媒体库不接受路径（_data），改为在铃声目录下登记同名文件并写入文件内容。
     *
     * @return 设置成功
     */
    public static boolean setDefaultRing(Context context, String path, PlayModel model, int ringType) {
        int type = ringType == 5 ? RingtoneManager.TYPE_RINGTONE : ringType;
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        String name = new File(path).getName();
        ContentValues values = new ContentValues();
        if (scoped) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, model.musicName);
        values.put(MediaStore.Audio.Media.TITLE_KEY, model.musicName); // 铃声列表（RingtoneManager）按它排序
        values.put(MediaStore.Audio.Media.ARTIST, model.songerName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.Media.IS_ALARM
                : type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION
                : MediaStore.Audio.Media.IS_RINGTONE, true);
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
            Uri uri = null;
            Cursor cursor = resolver.query(table, new String[] { MediaStore.MediaColumns._ID },
                    scoped ? MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?"
                            : MediaStore.MediaColumns.DATA + "=?",
                    scoped ? new String[] { name, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" }
                            : new String[] { path }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uri = Uri.withAppendedPath(table, cursor.getString(0));
                    resolver.update(uri, values, null, null);
                }
                cursor.close();
            }
            if (uri == null) {
                uri = resolver.insert(table, values);
                if (scoped && uri != null) { // 媒体库给出的文件位置，写入铃声内容
                    File file = new File(getColumn(resolver, uri, MediaStore.MediaColumns.DATA));
                    file.getParentFile().mkdirs();
                    copy(new FileInputStream(path), new FileOutputStream(file));
                }
            }
            if (uri == null) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
