/*
 * Builds a WifiSignal through public chained setters, by merging another signal, or by reading
 * tagged input. Each builder owns one message, which build or buildPartial hands over and then
 * forgets, so a builder yields at most one message. readFrom, mergeFrom and the setters all write
 * through that same message, so later values overwrite earlier ones.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

public final class WifiSignalBuilder extends com.a.a.g {
    private WifiSignal message;

    private WifiSignalBuilder() {
    }

    static WifiSignalBuilder create() {
        WifiSignalBuilder wifiSignalBuilder = new WifiSignalBuilder();
        wifiSignalBuilder.message = new WifiSignal((byte) 0);
        return wifiSignalBuilder;
    }

    public final WifiSignalBuilder setFrequency(int value) {
        this.message.frequencySet = true;
        this.message.frequency = value;
        return this;
    }

    public final WifiSignalBuilder setChannel(int value) {
        this.message.channelSet = true;
        this.message.channel = value;
        return this;
    }

    public final WifiSignalBuilder setCellId(int value) {
        this.message.cellIdSet = true;
        this.message.cellId = value;
        return this;
    }

    public final WifiSignalBuilder setSignal(int value) {
        this.message.signalSet = true;
        this.message.signal = value;
        return this;
    }

    public final WifiSignalBuilder setAccuracy(int value) {
        this.message.accuracySet = true;
        this.message.accuracy = value;
        return this;
    }

    public final WifiSignalBuilder setTimestamp(int value) {
        this.message.timestampSet = true;
        this.message.timestamp = value;
        return this;
    }

    /**
     * A complete message is handed out and an incomplete one throws com.a.a.k. When the message is
     * already null the call goes to buildPartial, which throws IllegalStateException, so reuse
     * fails the same way from both entry points.
     */
    public final WifiSignal build() {
        if (this.message == null || this.message.isComplete()) {
            return buildPartial();
        }
        throw new com.a.a.k();
    }

    /**
     * No completeness check happens here, so partially filled signals can be produced.
     */
    public final WifiSignal buildPartial() {
        if (this.message == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }
        WifiSignal wifiSignal = this.message;
        this.message = null;
        return wifiSignal;
    }

    @Override
    public final com.a.a.g d() {
        // Returns a new builder holding a copy of this builder's current message.
        return create().mergeFrom(this.message);
    }

    /**
     * Only set fields of the source are copied; fields it lacks keep whatever this builder already
     * holds. The default instance is skipped by identity.
     */
    public final WifiSignalBuilder mergeFrom(WifiSignal wifiSignal) {
        if (wifiSignal != WifiSignal.getDefaultInstance()) {
            if (wifiSignal.hasCellId()) {
                setCellId(wifiSignal.getCellId());
            }
            if (wifiSignal.hasChannel()) {
                setChannel(wifiSignal.getChannel());
            }
            if (wifiSignal.hasFrequency()) {
                setFrequency(wifiSignal.getFrequency());
            }
            if (wifiSignal.hasAccuracy()) {
                setAccuracy(wifiSignal.getAccuracy());
            }
            if (wifiSignal.hasSignal()) {
                setSignal(wifiSignal.getSignal());
            }
            if (wifiSignal.hasTimestamp()) {
                setTimestamp(wifiSignal.getTimestamp());
            }
        }
        return this;
    }

    @Override
    public final com.a.a.j b(com.a.a.b input, com.a.a.e registry) {
        return readFrom(input, registry);
    }

    /**
     * Case labels 8 through 48 map in turn to cellId, channel, frequency, accuracy, signal and
     * timestamp, matching the numbers WifiSignal.a writes, and every value is read with input.a.
     * Tag 0 ends reading, and an unknown tag stops it when input.b returns false.
     */
    private WifiSignalBuilder readFrom(com.a.a.b input, com.a.a.e registry) {
        while (true) {
            int tag = input.e();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    setCellId(input.a());
                    break;
                case 16:
                    setChannel(input.a());
                    break;
                case 24:
                    setFrequency(input.a());
                    break;
                case 32:
                    setAccuracy(input.a());
                    break;
                case 40:
                    setSignal(input.a());
                    break;
                case 48:
                    setTimestamp(input.a());
                    break;
                default:
                    if (input.b(tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final com.a.a.a a(com.a.a.b input, com.a.a.e registry) {
        return readFrom(input, registry);
    }
}
