/*
 * Builds the request bodies for the user-authorize and get-mobile network commands from NetConfig
 * values and device queries, and writes the server's answers back into NetConfig.
 * getCmdUserAuthorise fills a CmdUserAuthorize from stored config, telephony, network, memory,
 * CPU, locale and package-signature data. parserCmdUserAuthorize later copies each config entry of
 * that command's response into NetConfig. requestGetMobile builds a CmdGetMobile, sends it through
 * NetworkManager, and when the request ends stores a non-empty returned mobile as phoneNumber.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.net.IUserAuthorizeService;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMobile;
import com.telmerex.net.imusic.CmdUserAuthorize;

import java.util.Locale;
import java.util.Map;

public class UserAuthorizeService extends IUserAuthorizeService {
    public UserAuthorizeService() {
    }

    /**
     * 解析User Authorize请求返回数据，参数字段
     * @param context
     * @param cmd
     */
    public void parserCmdUserAuthorize(Context context, CmdUserAuthorize cmd) {
        // Returns with no effect when the command, its response or its config map is missing or
        // empty, so a failed request leaves NetConfig unchanged.
        if (cmd != null && cmd.response != null && cmd.response.config != null
                && cmd.response.config.size() > 0) {
            Map<String, String> conf = cmd.response.config;
            for (String key : conf.keySet()) {
                // Each server key overwrites the stored entry of the same name, always with the
                // third argument true, unlike the phoneNumber write in requestGetMobile, which
                // passes false.
                NetConfig.setConfig(key, conf.get(key),true);
                System.out.println("------------------------"+key +" = "+ conf.get(key));
            }
        }
    }

    /**
     * 获取User Authorize请求body
     * @param context
     * @return
     */
    public CmdUserAuthorize getCmdUserAuthorise(Context context) {
        // A null context yields null instead of a command, so callers must check the result; the
        // IMEI, IMSI, network and package lookups below all need the context.
        if (context == null) {
            Log.e("UserAuthorizeService", "Can not get the user authorize command,the context is null");
            return null;
        }
        CmdUserAuthorize ret = new CmdUserAuthorize();
        // Unset NetConfig values fall back to the given defaults: null for ua and clientVer, 0 for
        // the screen sizes and channelFlag, and empty strings for serviceCode and the channel
        // fields.
        ret.request.ua = NetConfig.getStringConfig("ua", null);
        ret.request.screenWidth = NetConfig.getIntConfig("screenWidth", 0);
        ret.request.screenHeight = NetConfig.getIntConfig("screenHeight", 0);
        ret.request.serviceCode = NetConfig.getStringConfig("serviceCode", "");
        ret.request.clientVer = NetConfig.getStringConfig("clientVer", null);
        ret.request.clientProps = "";
        // platformId is fixed at 3 in both commands built here.
        ret.request.platformId = 3;
        ret.request.imei = NetConfig.getIMEI(context);
        ret.request.imsi = PhoneUtil.getInstance(context).getIMSI();
        ret.request.channelId = NetConfig.getStringConfig("channelId", "");
        ret.request.subChannelId = NetConfig.getStringConfig("subChannelId", "");
        ret.request.channelPassword =NetConfig.getStringConfig("channelPassword","");
        ret.request.networkType = NetworkUtil.getNetworkType(context);
        ret.request.msid = "";
        ret.request.softVersion = Build.VERSION.RELEASE;
        // memory is the MemTotal entry of the map from DeviceUtil; if the map has no such key, get
        // returns null and the field stays null.
        ret.request.memory = DeviceUtil.getMemoryInfo(context).get("MemTotal");
        ret.request.cpu = PhoneUtil.getCPUInfo();
        ret.request.locate = Locale.getDefault().getLanguage();
        // Packs three values into one space-separated string, for example http.agent=<agent>
        // model=<model> manufacturer=<maker>.
        ret.request.appdata = "http.agent=" + System.getProperty("http.agent") + " model=" + Build.MODEL + " manufacturer="
                + Build.MANUFACTURER;
        ret.request.clientMD5 = getInstalledPackage(context);
        ret.request.channelFlag = NetConfig.getIntConfig("channelFlag",0);
        return ret;
    }
    
    /**
     * Unlike getCmdUserAuthorise, clientVer comes from the installed version name of this app
     * rather than from NetConfig.
     */
    public CmdGetMobile getCmdGetMobile(Context context) {
    	CmdGetMobile ret = new CmdGetMobile();
    	ret.request.ua = NetConfig.getStringConfig("ua", null);
    	
    	try {
			ret.request.clientVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the trace is printed and clientVer is left
			// unset while the rest of the command is still filled.
			e.printStackTrace();
		}
		
    	ret.request.imei = NetConfig.getIMEI(context);
        ret.request.imsi = PhoneUtil.getInstance(context).getIMSI();
        ret.request.platformId = 3;
        return ret;
	}
    
    public void requestGetMobile (final Context context) {
    	final CmdGetMobile cmdGetMobile = getCmdGetMobile(context);
    	// networkEnd reads the response from the same cmdGetMobile instance that was sent, so the
    	// request and its result share one object.
    	NetworkManager.getInstance().connector(context, cmdGetMobile, new QuietHandler (context) {
            @Override
            protected void networkEnd(Object cmd) {
                // Only a non-empty mobile replaces phoneNumber; a null or empty value keeps any
                // number already stored.
                if (!(TextUtils.isEmpty(cmdGetMobile.response.mobile)))
                {
                	NetConfig.setConfig("phoneNumber", cmdGetMobile.response.mobile,false);
                }
            }
        });
	}

    /**
     * 获取com.imusic.musicplayer签名的md5，若获取不到，返回null
     * @param context
     * @return
     */
    private String getInstalledPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        String md5 = null;
        try {
            PackageInfo pInfo = pm.getPackageInfo("com.fenberen.musicplayer",
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, using its hex character form from toCharsString.
            md5 = MD5Util.getMD5String(pInfo.signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
