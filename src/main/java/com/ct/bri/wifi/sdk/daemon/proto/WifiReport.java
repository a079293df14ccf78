/*
 * Top-level report message combining a SignedRequest header, a DeviceInfo summary and a repeated
 * list of ScanBatch items. WifiReportBuilder assembles it and hands it out from build, which
 * requires isInitialized to pass. a() caches the size via i() and writes the header as 1, the
 * summary as 2 and each item as 3.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public final class WifiReport extends com.a.a.f {
    private static final WifiReport DEFAULT_INSTANCE;
    boolean headerSet;
    SignedRequest header;
    List items = Collections.emptyList();
    private int memoizedSerializedSize = -1;
    boolean summarySet;
    DeviceInfo summary;

    public static WifiReport getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WifiReport getEmptyInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // The char constructor skips initFields, so it is called explicitly here; afterwards
        // header and summary hold their types' default instances instead of null.
        WifiReport cellReport = new WifiReport((char) 0);
        DEFAULT_INSTANCE = cellReport;
        cellReport.initFields();
    }

    /**
     * Instances a builder creates also get default sub-messages, so getHeader and getSummary do
     * not return null on a fresh message.
     */
    private WifiReport() {
        initFields();
    }

    WifiReport(byte b) {
        this();
    }

    private WifiReport(char c) {
    }

    private void initFields() {
        this.header = SignedRequest.getDefaultInstance();
        this.summary = DeviceInfo.getDefaultInstance();
    }

    @Override
    public final void a(com.a.a.c output) throws com.a.a.d, UnsupportedEncodingException {
        i();
        if (this.headerSet) {
            output.b(1, this.header);
        }
        if (this.summarySet) {
            output.b(2, this.summary);
        }
        for (ScanBatch item : (List<ScanBatch>) this.items) {
            output.b(3, item);
        }
    }

    public final SignedRequest getHeader() {
        return this.header;
    }

    public final DeviceInfo getSummary() {
        return this.summary;
    }

    public final boolean hasHeader() {
        return this.headerSet;
    }

    public final boolean hasSummary() {
        return this.summarySet;
    }

    /**
     * Header and summary must both be set and themselves initialized, and so must every item; an
     * empty item list is allowed.
     */
    public final boolean isInitialized() {
        if (this.headerSet && this.summarySet && this.header.isInitialized() && this.summary.isInitialized()) {
            for (ScanBatch item : (List<ScanBatch>) this.items) {
                if (!item.isInitialized()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final WifiReportBuilder toBuilder() {
        return WifiReportBuilder.create().mergeFrom(this);
    }

    @Override
    public final int i() {
        int size = 0;
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        if (this.headerSet) {
            size = com.a.a.c.a(1, this.header) + 0;
        }
        if (this.summarySet) {
            size += com.a.a.c.a(2, this.summary);
        }
        for (ScanBatch item : (List<ScanBatch>) this.items) {
            size = com.a.a.c.a(3, item) + size;
        }
        this.memoizedSerializedSize = size;
        return size;
    }
}
