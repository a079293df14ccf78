/*
 * Bound Android service that exposes location calls through the binder stub and hands each one to
 * the LocationService singleton. onBind and onStart both fetch that singleton with the application
 * context, and onBind also starts its sniff daemon before returning the binder. The binder methods
 * therefore rely on one of these having run first, since daemon and mContext start out null.
 * Failures are returned as a map with a single "error" entry instead of being thrown, and
 * CtLocation.parseFromMap turns that entry back into an exception on the client side.
 */
package com.ct.bri.wifi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ct.bri.wifi.sdk.daemon.LocationService;

import java.util.HashMap;
import java.util.Map;

public class CtbriWifiLocService extends Service {

    LocationService daemon;

    Context mContext = null;

    private ICtbriWifiLocService.Stub binder = new ICtbriWifiLocService.Stub() {

        @Override
        public boolean setProperty(String key, String value){
            return daemon.applyConfig(key,value);
        }

        @Override
        public Map sniffLocAndGetLastLoc(String s) {
            // The key argument is ignored; a null result is reported as an error map built from a
            // NullPointerException.
            Map result = daemon.getLocation().getResult();
            if (result == null) return newErrorMap(new NullPointerException());
            return result;
        }

        @Override
        public Map sniffLocAndGetLocSync(String key) {
            try {
                // Exceptions from the GPS locate are caught and returned as an error map, so the
                // binder reply always carries a map.
                return daemon.locateWithGps(mContext).getResult();
            } catch (Exception e) {
                e.printStackTrace();
                return newErrorMap(e);
            }
        }
    };

    protected Map newErrorMap(Exception e) {
        HashMap map = new HashMap();
        // An exception's class name is wrapped in brackets before its message; for example, a
        // NullPointerException with no message gives "[Type: java.lang.NullPointerException]null".
        map.put("error", String.format("[Type: %s]%s", e.getClass().getName(), e.getLocalizedMessage()));
        return map;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("mikoto", "ctbri service is onbind");
        mContext = getApplicationContext();
        daemon = LocationService.getInstance(mContext);

        //启动采样服务
        daemon.getSniffDaemon().start();

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("mikoto", "ctbri service is rebind");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        mContext = getApplicationContext();
        daemon = LocationService.getInstance(mContext);
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("mikoto", "ctbri service is unbind");
        return super.onUnbind(intent);
    }

}
