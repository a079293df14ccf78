/*
 * Plain holder for one cell's id and signal strength, read from and written to the cell table by
 * SniffInfoDao.
 */
package com.ct.bri.wifi.sdk.sniff;

public final class CellInfo {
    private int cellId;
    private int rssi;

    public final int getCellId() {
        return this.cellId;
    }

    public final void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public final int getRssi() {
        return this.rssi;
    }

    public final void setRssi(int rssi) {
        this.rssi = rssi;
    }

}
