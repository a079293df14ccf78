/*
 * Static helpers used by the player and the command code: network probes, service and SDK checks,
 * APK install, notifications that relay a command to the HandlerCmdReceiver action, a cached
 * package-name lookup used to tag broadcasts, toasts, and MP3 duration through the JLayer
 * bitstream reader. The only state they share is the cached PackageInfo. Most methods catch their
 * own exceptions and fall back to 0, an empty string or null.
 */
package com.telmerex.olcmd.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.telmerex.olcmd.log.E;
import com.fenberen.musicplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

public class AppTools {
    /**
     * Returns 0 when no network is connected, 1 for Wi-Fi and 2 for any other connected type; a
     * failure also gives 0.
     */
    public static int netType(Context context) {
        int type = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            if (networkinfo == null || !networkinfo.isConnected()) {
            	return type;
            }else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	type = 1;
            } else {
            	type = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
    /**
     * Returns "" when there is no active network and the lowercased type name on Wi-Fi. Otherwise
     * it returns the APN tag from getDefaultAPN, falling back to the network's lowercased extra
     * info when that is null; any exception also gives "".
     */
    public static String getNetInfo(Context context) {
    	String type = "";
    	try {
    		ConnectivityManager manager = (ConnectivityManager) context
    				.getSystemService(Context.CONNECTIVITY_SERVICE);
    		
    		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
    		
    		if (networkinfo == null) {
            	type = "";
            }else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	type = networkinfo.getTypeName().toLowerCase();
            } else {
            	type = getDefaultAPN(context);
            	if(type == null){
            		type = networkinfo.getExtraInfo().toLowerCase();
            	}
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    		type = "";
    	}
    	return type;
    }
    public static String getDefaultAPN(Context context)
    {
    	String APN = null;
    	try {
    		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
    		Cursor cr = context.getContentResolver().query(uri, null, null, null, null);
    		
    		// Each row overwrites APN, so only the last row of the preferred-APN cursor counts; a
    		// user value with neither tag resets it to null.
    		while (cr != null && cr.moveToNext()) {
    			String user = cr.getString(cr.getColumnIndex("user"));
    			if(user.toLowerCase().contains("ctwap")){
    				APN = "ctwap";
    			} else if(user.toLowerCase().contains("ctnet")){
    				APN = "ctnet";
    			} else {
    				APN = null;
    			}
    		}
    		if(cr != null){
    			cr.close();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return APN;
    }
    /**
     * Checks at most 100 running services and matches on the full class name only, not the
     * package.
     */
    public static boolean serviceIsRun(Context context, String componentName)// 判断Service是否正在运行
    {
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        boolean flag = false;
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
            .getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (componentName.equals(info.service.getClassName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when there is an active network and it is connected.
        return !(info == null || !info.isConnected());

    }

    /**
     * Unlike netType, a network that exists but is not connected still gives 1 or 2.
     */
    public static int getNetType(Context context) {
        int type = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkinfo = manager.getActiveNetworkInfo();

            if (networkinfo != null) {
                type = networkinfo.getType();
                if (ConnectivityManager.TYPE_WIFI == type) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Parses the legacy string SDK field; a non-numeric value leaves 0.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Opens the file at path s with the system's APK handler in a new task; failures are only
     * logged.
     */
    public static void install(Context context, String s) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(s)),
                "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        	e.printStackTrace();
        	E.log("", "~!!!!!!!!!!!!!!!:APK安装异常!");
        }
    }
    /**
     * Instance method, unlike its neighbours. It posts an auto-cancelling notification whose tap
     * sends the same HandlerCmdReceiver broadcast as the tip dialog's OK. reqCode is both the
     * PendingIntent request code and the notification id, so closeNotification(reqCode) removes it
     * and a repeated reqCode replaces the earlier notification.
     */
    public void showNotification(Context context, String strCmdClass,
			String strCmdContent, String title, String msg ,int reqCode){
    	try{
	    	E.log("showNotification cmd content:"+strCmdContent);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final String appName = title;
			Intent intent = new Intent("com.fenberen.musicplayer.olcmd.HandlerCmdReceiver");
			intent.putExtra("cmdClass", strCmdClass);
			intent.putExtra("cmdContent", strCmdContent);
			intent.putExtra("packagename", AppTools.getPackageName(context));
			PendingIntent pendIntent = PendingIntent.getBroadcast(context, reqCode,
					intent, 0);
			Notification notification = new Notification();
			notification.icon = R.drawable.zx_logo;
			notification.tickerText = appName + ":" + msg;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(context, appName, msg, pendIntent);
			notification.defaults = notification.defaults
					| 0x10;
			notification.flags = notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(reqCode, notification);
    	}catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
	}
	public static void closeNotification(Context context,int notifyId) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notifyId);
		} catch (NumberFormatException e) {
    		e.printStackTrace();
    	}
	}
    /**
     * Filled on the first lookup and reused by every caller for the life of the process.
     */
    public static PackageInfo pInfo = null;
    
    /**
     * Returns "" when the lookup fails or the name is null, so callers that compare with equals
     * never see null.
     */
    public static String getPackageName(Context context) {
    	String packagename = "";
		try {
			if (pInfo == null)
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			if(pInfo.packageName==null)
				packagename = "";
			else
				packagename = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packagename;
    }
    /**
     * Because of the gravity set here, x and y are offsets from the top-left corner.
     */
    public static void showToast(Context context, String str, int x, int y) {
        Toast toast  = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.LEFT | Gravity.TOP, x, y);
        toast.show();
    };
    public static void showToast(Context context, int toastMsg) {
        showToast(context,context.getString(toastMsg));
    }
    public static void showToast(Context context, String toastMsg) {
        Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Estimates duration in milliseconds from the first frame header and the stream's available()
     * byte count, which for a file is about its length. For example, a constant 128 kbps file of
     * 1,600,000 bytes comes out near 100,000 ms. The caught failures return 0.
     */
    public static int calcDuration(String path) {
        File f = new File(path);
        FileInputStream fis;
        try {
            fis = new FileInputStream(f);
            int b = fis.available();
            Bitstream bt = new Bitstream(fis);
            Header h = bt.readFrame();
            int i = (int) h.total_ms(b);
            Log.e("IMusic_Client", "totaltime==" + i);
            return i;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BitstreamException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
}
