/*
 * Mutable record of one sniffed sample: cell identifiers and signal values, a location fix with
 * accuracy, a timestamp string, and the cells and Wi-Fi access points recorded with it.
 * SniffInfoDao fills it from a main row plus that row's child cell and wifi rows, and saveMain
 * writes it back the other way, so each scalar field matches a column of the main table. Nothing
 * is validated; unset numbers stay 0 and unset lists stay null.
 */
package com.ct.bri.wifi.sdk.sniff;

import java.util.List;

public final class MainInfo {
    private float accuracy;
    private int age;
    /**
     * Raw list: SniffInfoDao puts CellInfo elements in it and casts them back to CellInfo in
     * saveMain, so any other element type fails there.
     */
    private List cellList;
    private int cellId;
    private int cellType;
    private double latitude;
    private int localAreaCode;
    private double longitude;
    private int mcc;
    private int networkCode;
    private int rssi;
    private int timeAdvance;
    /**
     * Kept as text and passed straight into the main table's timestamp column; no format is
     * checked.
     */
    private String timeStamp;
    /**
     * Raw list of WifiInfo2 elements, cast back to WifiInfo2 when saved.
     */
    private List wifiList;

    public final float getAccuracy() {
        return this.accuracy;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setCellList(List cellList) {
        this.cellList = cellList;
    }

    public final int getAge() {
        return this.age;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public final void setWifiList(List wifiList) {
        this.wifiList = wifiList;
    }

    public final List getCellList() {
        return this.cellList;
    }

    public final void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public final int getCellId() {
        return this.cellId;
    }

    public final void setLocalAreaCode(int localAreaCode) {
        this.localAreaCode = localAreaCode;
    }

    public final int getCellType() {
        return this.cellType;
    }

    public final void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setNetworkCode(int networkCode) {
        this.networkCode = networkCode;
    }

    public final int getLocalAreaCode() {
        return this.localAreaCode;
    }

    public final void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setTimeAdvance(int timeAdvance) {
        this.timeAdvance = timeAdvance;
    }

    public final int getMcc() {
        return this.mcc;
    }

    public final int getNetworkCode() {
        return this.networkCode;
    }

    public final int getRssi() {
        return this.rssi;
    }

    public final int getTimeAdvance() {
        return this.timeAdvance;
    }

    public final String getTimeStamp() {
        return this.timeStamp;
    }

    public final List getWifiList() {
        return this.wifiList;
    }
}
