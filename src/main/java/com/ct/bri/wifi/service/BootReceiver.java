/*
 * Starts the location service when any broadcast arrives, unless it is already running. onReceive
 * asks ServerIsRunning, which scans the running services reported by ActivityManager and compares
 * class names ignoring case. Only when no match is found does it call startService, and any
 * exception from that call is printed and swallowed.
 */
package com.ct.bri.wifi.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 收到广播时启动定位服务
 */
public class BootReceiver extends BroadcastReceiver {

        /**
         * 检查服务是否已经运行
         */
        public boolean ServerIsRunning(Context context, Class<?> serviceClass) {
            boolean isRunning = false;
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // At most 50 running services are returned, so a match beyond that count reads as not
            // running.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(50);
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equalsIgnoreCase(
                        serviceClass.getName())) {
                    isRunning = true;
                    break;
                }
            }
            return isRunning;
        }


        /**
         * 服务未运行时启动服务
         */
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (!ServerIsRunning(context, CtbriWifiLocService.class)) {
                try {
                    Intent serviceIntent = new Intent(context,
                            CtbriWifiLocService.class);
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
