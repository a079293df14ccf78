/*
 * Holds one scanned access point's MAC, SSID and signal strength; the signal is a string because
 * SniffInfoDao stores and reads it as text.
 */
package com.ct.bri.wifi.sdk.sniff;

public final class WifiInfo2 {
    private String mac;
    private String rssi;
    private String ssid;

    public final String getMac() {
        return this.mac;
    }

    public final void setMac(String mac) {
        this.mac = mac;
    }

    public final String getRssi() {
        return this.rssi;
    }

    public final void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

}
