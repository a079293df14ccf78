/*
 * Assembles a WifiReport, one message per builder. Callers set the header and summary and add
 * items, merge an existing report, or read tagged input; build checks the message, freezes the
 * item list and gives up the message, after which the builder cannot build again. toBuilder on
 * WifiReport and d() both go through mergeFrom on a fresh builder.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

import java.util.ArrayList;
import java.util.Collections;

public final class WifiReportBuilder extends com.a.a.g {
    private WifiReport message;

    private WifiReportBuilder() {
    }

    static WifiReportBuilder create() {
        WifiReportBuilder wifiReportBuilder = new WifiReportBuilder();
        wifiReportBuilder.message = new WifiReport((byte) 0);
        return wifiReportBuilder;
    }

    /**
     * Fields unset on the source are left alone. When both sides hold a real header or summary,
     * the two are merged through that type's builder; otherwise the source's object is taken as
     * is. Items are appended after the existing ones, first swapping the shared empty list, which
     * cannot grow, for an ArrayList.
     */
    public final WifiReportBuilder mergeFrom(WifiReport cellReport) {
        if (cellReport != WifiReport.getDefaultInstance()) {
            if (cellReport.hasHeader()) {
                SignedRequest header = cellReport.getHeader();
                if (this.message.hasHeader() && this.message.header != SignedRequest.getDefaultInstance()) {
                    this.message.header = SignedRequest.newBuilder(this.message.header).mergeFrom(header).buildPartial();
                } else {
                    this.message.header = header;
                }
                this.message.headerSet = true;
            }
            if (cellReport.hasSummary()) {
                DeviceInfo summary = cellReport.getSummary();
                if (this.message.hasSummary() && this.message.summary != DeviceInfo.getDefaultInstance()) {
                    this.message.summary = DeviceInfo.newBuilder(this.message.summary).mergeFrom(summary).buildPartial();
                } else {
                    this.message.summary = summary;
                }
                this.message.summarySet = true;
            }
            if (!cellReport.items.isEmpty()) {
                if (this.message.items.isEmpty()) {
                    this.message.items = new ArrayList();
                }
                this.message.items.addAll(cellReport.items);
            }
        }
        return this;
    }

    public final WifiReportBuilder setHeader(SignedRequest signedRequest) {
        if (signedRequest == null) {
            throw new NullPointerException();
        }
        this.message.headerSet = true;
        this.message.header = signedRequest;
        return this;
    }

    public final WifiReportBuilder setSummary(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            throw new NullPointerException();
        }
        this.message.summarySet = true;
        this.message.summary = deviceInfo;
        return this;
    }

    /**
     * The first add replaces the shared empty list with an ArrayList; later adds append in call
     * order.
     */
    public final WifiReportBuilder addItem(ScanBatch scanBatch) {
        if (scanBatch == null) {
            throw new NullPointerException();
        }
        if (this.message.items.isEmpty()) {
            this.message.items = new ArrayList();
        }
        this.message.items.add(scanBatch);
        return this;
    }

    /**
     * The initialization check runs before the null check, so a second call finds message null,
     * skips the check and reaches the IllegalStateException. A non-empty item list is wrapped
     * read-only; the shared empty list is left as it is.
     */
    public final WifiReport build() {
        if (this.message != null && !this.message.isInitialized()) {
            throw new com.a.a.k();
        }
        if (this.message == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }
        if (this.message.items != Collections.EMPTY_LIST) {
            this.message.items = Collections.unmodifiableList(this.message.items);
        }
        WifiReport cellReport = this.message;
        this.message = null;
        return cellReport;
    }

    @Override
    public final com.a.a.g d() {
        return create().mergeFrom(this.message);
    }

    /**
     * A repeated header or summary tag merges into the value already read, because the new builder
     * is seeded with it before input.a is given the builder. Each items tag instead adds a new
     * ScanBatch, so items accumulate in input order.
     */
    private WifiReportBuilder readFrom(com.a.a.b input, com.a.a.e registry) {
        while (true) {
            int tag = input.e();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    SignedRequestBuilder headerBuilder = SignedRequest.newBuilder();
                    if (this.message.hasHeader()) {
                        headerBuilder.mergeFrom(this.message.getHeader());
                    }
                    input.a(headerBuilder, registry);
                    setHeader(headerBuilder.buildPartial());
                    break;
                case 18:
                    DeviceInfoBuilder summaryBuilder = DeviceInfo.newBuilder();
                    if (this.message.hasSummary()) {
                        summaryBuilder.mergeFrom(this.message.getSummary());
                    }
                    input.a(summaryBuilder, registry);
                    setSummary(summaryBuilder.buildPartial());
                    break;
                case 26:
                    ScanBatchBuilder itemBuilder = ScanBatch.newBuilder();
                    input.a(itemBuilder, registry);
                    addItem(itemBuilder.buildPartial());
                    break;
                default:
                    // An unknown tag that input.b cannot handle ends reading with the fields
                    // gathered so far.
                    if (input.b(tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final com.a.a.j b(com.a.a.b input, com.a.a.e registry) {
        return readFrom(input, registry);
    }

    @Override
    public final com.a.a.a a(com.a.a.b input, com.a.a.e registry) {
        return readFrom(input, registry);
    }
}
