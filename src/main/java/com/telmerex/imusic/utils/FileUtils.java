package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.service.SettingManager;
import com.fenberen.musicplayer.util.AsyncImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 存储位置与文件操作。歌曲保存在设置的存储位置（SettingManager.getSongSaveDirStr）下的 zxmusic 目录：
 * 下载在 zxmusic/shared，边听边存的缓存在 zxmusic/cache，应用安装包在 zxmusic/app。
 */
public class FileUtils {

    public static String getExternalStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 可用的存储位置：第一项是标准SD卡根目录；扩展卡上只有本应用目录可写
     * （Android/data/包名），所以扩展卡给出该目录。
     */
    public static List<String> getStoragePathList(Context context) {
        List<String> paths = new ArrayList<String>();
        paths.add(getExternalStoragePath(context));
        if (Build.VERSION.SDK_INT >= 19) {
            // 不可用的卡在数组里为 null
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] != null) {
                    paths.add(dirs[i].getParentFile().getPath());
                }
            }
        }
        return paths;
    }

    private static String getAppRootPath(Context context) {
        return SettingManager.getInstance().getSongSaveDirStr(context) + "/zxmusic";
    }

    public static String getMusicDownloadPath(Context context) {
        return getAppRootPath(context) + "/shared";
    }

    public static String getMusicCachePath(Context context) {
        return getAppRootPath(context) + "/cache";
    }

    public static String getAppDownloadPath(Context context) {
        return getAppRootPath(context) + "/app";
    }

    /** 图片缓存目录，与 AsyncImageLoader 写入的目录相同 */
    public static String getImageCachePath(Context context) {
        return AsyncImageLoader.PATH_NAME;
    }

    /** 离 path 最近的已存在目录（自身或上级），供 StatFs 使用 */
    public static String getStatFsPath(String path) {
        File file = new File(path);
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return file.getPath();
    }

    /** 如“可用 1.2G / 共 7.5G” */
    public static String getStorageInfo(String path) {
        StatFs statFs = new StatFs(getStatFsPath(path));
        long blockSize = statFs.getBlockSize();
        return "可用 " + formatSize(statFs.getAvailableBlocks() * blockSize) + " / 共 "
                + formatSize(statFs.getBlockCount() * blockSize);
    }

    private static String formatSize(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fG", bytes / (1024f * 1024 * 1024));
        }
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024));
    }

    public static boolean isSDFileExist(String path) {
        return new File(path).exists();
    }

    /** 建好上级目录后创建文件（已存在则直接返回） */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        return file;
    }

    public static boolean deleteFile(String path) {
        return FileUtil.deleteFile(path);
    }

    /** 删除目录及其中的一切 */
    public static void deleteDirectory(String path) {
        FileUtil.removeDir(new File(path));
    }

    /** 清空目录中的一切，目录本身保留 */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                FileUtil.removeDir(file);
            } else {
                file.delete();
            }
        }
    }

    /** 把输入流写到 path + fileName，失败时返回 null */
    public static File writeFromInput(String path, String fileName, InputStream input) {
        OutputStream output = null;
        try {
            File file = createFile(path + fileName);
            output = new FileOutputStream(file);
            copy(input, output);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(output);
        }
    }

    /**
     * 在后台线程把 src 目录下的文件移到 dst（deleteSrc 为 false 时只复制）。
     * 每个文件完成后 handler 收到 what=1、arg1=已完成百分比；全部结束收到 what=2、arg1=1 成功 / 0 失败。
     */
    public static void moveDirectoryWithProgress(final String src, final String dst, final Handler handler,
            final boolean deleteSrc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> files = FileUtil.listFilePath(src);
                boolean ok = true;
                for (int i = 0; i < files.size(); i++) {
                    File from = new File(files.get(i));
                    File to = new File(dst, from.getPath().substring(src.length()));
                    ok &= moveFile(from, to, deleteSrc);
                    handler.obtainMessage(1, (i + 1) * 100 / files.size(), 0).sendToTarget();
                }
                if (ok && deleteSrc) {
                    deleteDirectory(src);
                }
                handler.obtainMessage(2, ok ? 1 : 0, 0).sendToTarget();
            }
        }).start();
    }

    private static boolean moveFile(File from, File to, boolean deleteSrc) {
        to.getParentFile().mkdirs();
        if (deleteSrc && from.renameTo(to)) {
            return true;
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(from);
            output = new FileOutputStream(to);
            copy(input, output);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(input);
            close(output);
        }
        return !deleteSrc || from.delete();
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
