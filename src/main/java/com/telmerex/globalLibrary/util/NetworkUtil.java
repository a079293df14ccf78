package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.telmerex.net.NetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态：是否可联网（NetConfig 的规则，含“禁止使用移动网络”设置）、网络类型、下载速度，
 * 以及联网状态变化的监听。
 */
public class NetworkUtil {

    public interface NetworkConnectivityChangeListener {
        void networkConnectivityChange(boolean isNetworkConnected);
    }

    private static final List<NetworkConnectivityChangeListener> listeners = new ArrayList<NetworkConnectivityChangeListener>();
    private static BroadcastReceiver receiver;
    private static boolean lastConnected;

    public static boolean isNetworkConnectivity(Context context) {
        return NetConfig.isNetworkConnectivity(context);
    }

    /** "wifi"，移动网络时为接入点名称，无网络时为 null */
    public static String getNetworkType(Context context) {
        return NetConfig.getNetworkType(context);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isWifiConnectivity(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 移动网络且为 3G 制式（UMTS、HSPA、EVDO 等） */
    public static boolean is3GConnectivity(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return true;
        default:
            return false;
        }
    }

    /** 移动网络且接入点为 ctwap */
    public static boolean isCTWapConnectivity(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "ctwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /** 本应用一秒内收到的字节数（调用线程会等待一秒）；系统不支持流量统计时为 0 */
    public static long getNetSpeed(Context context) {
        int uid = Process.myUid();
        long start = TrafficStats.getUidRxBytes(uid);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return 0;
        }
        long end = TrafficStats.getUidRxBytes(uid);
        return start == TrafficStats.UNSUPPORTED || end < start ? 0 : end - start;
    }

    /** 联网状态改变（可联网 ⇄ 不可联网）时通知 listener */
    public static synchronized void registNetworkConnectivityChangeListener(Context context,
            NetworkConnectivityChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null) {
            lastConnected = isNetworkConnectivity(context);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean connected = isNetworkConnectivity(c);
                    List<NetworkConnectivityChangeListener> copy;
                    synchronized (NetworkUtil.class) {
                        if (connected == lastConnected) {
                            return;
                        }
                        lastConnected = connected;
                        copy = new ArrayList<NetworkConnectivityChangeListener>(listeners);
                    }
                    for (NetworkConnectivityChangeListener l : copy) {
                        l.networkConnectivityChange(connected);
                    }
                }
            };
            context.getApplicationContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unRegisterNetworkConnectivityChangeListener(Context context,
            NetworkConnectivityChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
