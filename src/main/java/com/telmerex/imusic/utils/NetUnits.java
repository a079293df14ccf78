package com.telmerex.imusic.utils;

import android.content.Context;

import com.telmerex.globalLibrary.util.NetworkUtil;

/**
 * 联网前的网络检查。
 */
public class NetUnits {

    /**
     * 可以联网时返回 true；否则提示用户并返回 false。
     *
     * @param type 调用处的区分值，检查与提示对所有取值相同
     */
    public static boolean checkNetworkState(Context context, int type) {
        if (NetworkUtil.isNetworkConnectivity(context)) {
            return true;
        }
        AppUtils.showToastWarn(context, "网络不可用，请检查网络设置");
        return false;
    }
}
