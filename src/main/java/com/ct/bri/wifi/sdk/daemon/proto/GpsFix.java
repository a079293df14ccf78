/*
 * Message type for a single GPS reading with six optional fields, each paired with a boolean that
 * records whether it was set. GpsFixBuilder fills an instance through its setters or by reading
 * tagged input, and parseFrom takes the filled message out of the builder. When writing, a() first
 * calls i() so the size is computed and cached, then emits only the set fields, numbered 1 to 6 in
 * the order timestamp, latitude, longitude, satellites, provider, altitude.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

import java.io.UnsupportedEncodingException;

public final class GpsFix extends com.a.a.f {
    /**
     * Shared empty instance made through the char constructor; GpsFixBuilder.d compares against it
     * by identity to skip copying.
     */
    private static final GpsFix DEFAULT_INSTANCE = new GpsFix((char) 0);
    float altitude = 0.0f;
    boolean altitudeSet;
    float latitude = 0.0f;
    boolean latitudeSet;
    float longitude = 0.0f;
    boolean longitudeSet;
    /**
     * -1 means the size has not been computed yet; i() caches its first result here and returns it
     * on later calls.
     */
    private int memoizedSerializedSize = -1;
    String provider = "";
    boolean providerSet;
    int satellites = 0;
    boolean satellitesSet;
    int timestamp = 0;
    boolean timestampSet;

    private GpsFix() {
    }

    GpsFix(byte b) {
        this();
    }

    private GpsFix(char c) {
    }

    public static GpsFix getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A message without a timestamp is rejected with an exception, so timestamp acts as a required
     * field. The builder's message is cleared after hand-off so the same builder cannot return
     * that object twice.
     */
    public static GpsFix parseFrom(byte[] data) throws com.a.a.h {
        GpsFixBuilder gpsFixBuilder = (GpsFixBuilder) GpsFixBuilder.create().a(data);
        if (!gpsFixBuilder.message.hasTimestampFlag()) {
            throw new com.a.a.k().a();
        } else if (gpsFixBuilder.message == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        } else {
            GpsFix gpsFix = gpsFixBuilder.message;
            gpsFixBuilder.message = null;
            return gpsFix;
        }
    }

    @Override
    public final void a(com.a.a.c output) throws com.a.a.d, UnsupportedEncodingException {
        i();
        if (this.timestampSet) {
            output.b(1, this.timestamp);
        }
        if (this.latitudeSet) {
            output.b(2, this.latitude);
        }
        if (this.longitudeSet) {
            output.b(3, this.longitude);
        }
        if (this.satellitesSet) {
            output.b(4, this.satellites);
        }
        if (this.providerSet) {
            output.b(5, this.provider);
        }
        if (this.altitudeSet) {
            output.b(6, this.altitude);
        }
    }

    public final String getProvider() {
        return this.provider;
    }

    public final int getSatellites() {
        return this.satellites;
    }

    public final float getLongitude() {
        return this.longitude;
    }

    public final float getLatitude() {
        return this.latitude;
    }

    public final float getAltitude() {
        return this.altitude;
    }

    public final int getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasProvider() {
        return this.providerSet;
    }

    public final boolean hasSatellites() {
        return this.satellitesSet;
    }

    public final boolean hasLongitude() {
        return this.longitudeSet;
    }

    public final boolean hasLatitude() {
        return this.latitudeSet;
    }

    public final boolean hasAltitude() {
        return this.altitudeSet;
    }

    public final boolean hasTimestamp() {
        return this.timestampSet;
    }

    public final boolean hasTimestampFlag() {
        return this.timestampSet;
    }

    @Override
    public final int i() {
        int size = 0;
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        if (this.timestampSet) {
            size = com.a.a.c.a(1, this.timestamp) + 0;
        }
        if (this.latitudeSet) {
            size += com.a.a.c.a(2, this.latitude);
        }
        if (this.longitudeSet) {
            size += com.a.a.c.a(3, this.longitude);
        }
        if (this.satellitesSet) {
            size += com.a.a.c.a(4, this.satellites);
        }
        if (this.providerSet) {
            size += com.a.a.c.a(5, this.provider);
        }
        if (this.altitudeSet) {
            size += com.a.a.c.a(6, this.altitude);
        }
        this.memoizedSerializedSize = size;
        return size;
    }
}
