package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Build;

import com.fenberen.musicplayer.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息。
 */
public class DeviceUtil {

    /** OPPO 手机（厂商或品牌为 OPPO） */
    public static boolean isOPPO() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * /proc/meminfo 的各项，键去掉冒号（如 "MemTotal"），值为 Long，单位 kB。
     */
    public static Map<String, Long> getMemoryInfo(Context context) {
        Map<String, Long> info = new HashMap<String, Long>();
        for (Map.Entry<String, Long> entry : PhoneUtil.getMemoryInfo().entrySet()) {
            info.put(entry.getKey().replace(":", ""), entry.getValue());
        }
        return info;
    }
}
