/*
 * Message type for one scan batch: a list of AccessPoint cells, a list of WifiSignal readings, and
 * optional latitude, longitude, timestamp and altitude, each with a presence flag. a() writes each
 * list element as its own entry, cells under 1 and signals under 2, before the scalars 3 to 6,
 * after calling i() to cache the size. isInitialized checks the nested items, and WifiReport
 * relies on it when checking its own items.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public final class ScanBatch extends com.a.a.f {
    private static final ScanBatch DEFAULT_INSTANCE = new ScanBatch((char) 0);
    /**
     * Both lists start as the shared immutable empty list, so they cannot be appended to in place.
     */
    List cells = Collections.emptyList();
    float latitude = 0.0f;
    boolean latitudeSet;
    float longitude = 0.0f;
    boolean longitudeSet;
    private int memoizedSerializedSize = -1;
    List signals = Collections.emptyList();
    float altitude = 0.0f;
    boolean altitudeSet;
    int timestamp = 0;
    boolean timestampSet;

    private ScanBatch() {
    }

    ScanBatch(byte b) {
        this();
    }

    private ScanBatch(char c) {
    }

    public static ScanBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ScanBatchBuilder newBuilder() {
        return ScanBatchBuilder.create();
    }

    /**
     * Same object as getDefaultInstance.
     */
    public static ScanBatch getEmptyInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final void a(com.a.a.c output) throws com.a.a.d, UnsupportedEncodingException {
        i();
        for (AccessPoint cell : (List<AccessPoint>) this.cells) {
            output.b(1, cell);
        }
        for (WifiSignal signal : (List<WifiSignal>) this.signals) {
            output.b(2, signal);
        }
        if (this.latitudeSet) {
            output.b(3, this.latitude);
        }
        if (this.longitudeSet) {
            output.b(4, this.longitude);
        }
        // Timestamp is field 5 here, not 1 as in GpsFix.
        if (this.timestampSet) {
            output.b(5, this.timestamp);
        }
        if (this.altitudeSet) {
            output.b(6, this.altitude);
        }
    }

    public final int getTimestamp() {
        return this.timestamp;
    }

    public final float getAltitude() {
        return this.altitude;
    }

    public final float getLongitude() {
        return this.longitude;
    }

    public final float getLatitude() {
        return this.latitude;
    }

    public final boolean hasTimestamp() {
        return this.timestampSet;
    }

    public final boolean hasAltitude() {
        return this.altitudeSet;
    }

    public final boolean hasLongitude() {
        return this.longitudeSet;
    }

    public final boolean hasLatitude() {
        return this.latitudeSet;
    }

    /**
     * True only when every cell reports isInitialized and every signal has all six fields set per
     * isComplete. Scalar fields are not checked and empty lists pass, so an empty batch counts as
     * initialized.
     */
    public final boolean isInitialized() {
        for (AccessPoint cell : (List<AccessPoint>) this.cells) {
            if (!cell.isInitialized()) {
                return false;
            }
        }
        for (WifiSignal signal : (List<WifiSignal>) this.signals) {
            if (!signal.isComplete()) {
                return false;
            }
        }
        return true;
    }

    public final ScanBatchBuilder toBuilder() {
        return ScanBatchBuilder.create().mergeFrom(this);
    }

    /**
     * Unlike the scalars, each list entry adds its own encoded size, so the size grows with the
     * number of cells and signals; the total is cached after the first call.
     */
    @Override
    public final int i() {
        int size = 0;
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        for (AccessPoint cell : (List<AccessPoint>) this.cells) {
            size = com.a.a.c.a(1, cell) + size;
        }
        for (WifiSignal signal : (List<WifiSignal>) this.signals) {
            size += com.a.a.c.a(2, signal);
        }
        if (this.latitudeSet) {
            size += com.a.a.c.a(3, this.latitude);
        }
        if (this.longitudeSet) {
            size += com.a.a.c.a(4, this.longitude);
        }
        if (this.timestampSet) {
            size += com.a.a.c.a(5, this.timestamp);
        }
        if (this.altitudeSet) {
            size += com.a.a.c.a(6, this.altitude);
        }
        this.memoizedSerializedSize = size;
        return size;
    }
}
