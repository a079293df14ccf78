package com.telmerex.net.imusic.element;

/**
 * 旧版广告（get_advertise_list）
 */
public class AdvertiseOld extends ResBase {
}
