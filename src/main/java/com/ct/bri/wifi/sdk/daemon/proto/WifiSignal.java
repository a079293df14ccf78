/*
 * Message type for one signal reading with six optional int fields, each paired with a presence
 * flag. WifiSignalBuilder sets fields and hands the message out; ScanBatch writes these as nested
 * entries and uses isComplete in its own check. Fields are declared in a different order from
 * their numbering: a() and i() use cellId 1, channel 2, frequency 3, accuracy 4, signal 5,
 * timestamp 6.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

public final class WifiSignal extends com.a.a.f {
    /**
     * Shared instance used by identity in WifiSignalBuilder.mergeFrom to skip copying;
     * getDefaultInstanceForType returns the same object.
     */
    private static final WifiSignal DEFAULT_INSTANCE = new WifiSignal((char) 0);
    boolean frequencySet;
    int frequency = 0;
    boolean channelSet;
    int channel = 0;
    boolean cellIdSet;
    int cellId = 0;
    boolean signalSet;
    int signal = 0;
    boolean accuracySet;
    int accuracy = 0;
    boolean timestampSet;
    int timestamp = 0;
    /**
     * Starts at -1, meaning not yet computed; i() stores the first computed size here.
     */
    private int memoizedSerializedSize = -1;

    private WifiSignal() {
    }

    WifiSignal(byte b) {
        this();
    }

    private WifiSignal(char c) {
    }

    public static WifiSignal getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WifiSignalBuilder newBuilder() {
        return WifiSignalBuilder.create();
    }

    public static WifiSignal getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final void a(com.a.a.c output) throws com.a.a.d {
        i();
        if (this.cellIdSet) {
            output.b(1, this.cellId);
        }
        if (this.channelSet) {
            output.b(2, this.channel);
        }
        if (this.frequencySet) {
            output.b(3, this.frequency);
        }
        if (this.accuracySet) {
            output.b(4, this.accuracy);
        }
        if (this.signalSet) {
            output.b(5, this.signal);
        }
        if (this.timestampSet) {
            output.b(6, this.timestamp);
        }
    }

    public final int getSignal() {
        return this.signal;
    }

    public final int getCellId() {
        return this.cellId;
    }

    public final int getFrequency() {
        return this.frequency;
    }

    public final int getChannel() {
        return this.channel;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }

    public final int getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasSignal() {
        return this.signalSet;
    }

    public final boolean hasCellId() {
        return this.cellIdSet;
    }

    public final boolean hasFrequency() {
        return this.frequencySet;
    }

    public final boolean hasChannel() {
        return this.channelSet;
    }

    public final boolean hasAccuracy() {
        return this.accuracySet;
    }

    public final boolean hasTimestamp() {
        return this.timestampSet;
    }

    /**
     * 所有字段均已设置时返回true
     */
    public final boolean isComplete() {
        // A field counts as set through its flag even when its value is 0, so setSignal(0)
        // satisfies this while a signal never set does not.
        return this.cellIdSet && this.channelSet && this.frequencySet && this.accuracySet && this.signalSet && this.timestampSet;
    }

    /**
     * Copies only the set fields into a fresh builder, leaving this message untouched.
     */
    public final WifiSignalBuilder toBuilder() {
        return WifiSignalBuilder.create().mergeFrom(this);
    }

    /**
     * Size is the sum over the set fields; an instance with nothing set measures 0, and the sum is
     * cached after the first call.
     */
    @Override
    public final int i() {
        int size = 0;
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        if (this.cellIdSet) {
            size = com.a.a.c.a(1, this.cellId) + 0;
        }
        if (this.channelSet) {
            size += com.a.a.c.a(2, this.channel);
        }
        if (this.frequencySet) {
            size += com.a.a.c.a(3, this.frequency);
        }
        if (this.accuracySet) {
            size += com.a.a.c.a(4, this.accuracy);
        }
        if (this.signalSet) {
            size += com.a.a.c.a(5, this.signal);
        }
        if (this.timestampSet) {
            size += com.a.a.c.a(6, this.timestamp);
        }
        this.memoizedSerializedSize = size;
        return size;
    }
}
