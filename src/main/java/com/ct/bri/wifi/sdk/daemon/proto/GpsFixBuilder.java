/*
 * Fills a GpsFix either by copying another message or by reading tagged input. create pairs a new
 * builder with a fresh message, the private setters mark each field present as they store it, and
 * readFrom loops over tags until the input ends or an unrecognized tag cannot be skipped. The
 * message field is package-visible so GpsFix.parseFrom can take it directly.
 */
package com.ct.bri.wifi.sdk.daemon.proto;

public final class GpsFixBuilder extends com.a.a.g {
    GpsFix message;

    private GpsFixBuilder() {
    }

    static GpsFixBuilder create() {
        GpsFixBuilder gpsFixBuilder = new GpsFixBuilder();
        gpsFixBuilder.message = new GpsFix((byte) 0);
        return gpsFixBuilder;
    }

    @Override
    public final com.a.a.a a(com.a.a.b input, com.a.a.e registry) {
        return readFrom(input, registry);
    }

    /**
     * Returns a new builder holding a copy of every field set on the current message; the shared
     * default instance is recognized by identity and yields an empty builder.
     */
    @Override
    public final com.a.a.g d() {
        GpsFixBuilder create = create();
        GpsFix gpsFix = this.message;
        if (gpsFix != GpsFix.getDefaultInstance()) {
            if (gpsFix.hasTimestamp()) {
                create.setTimestamp(gpsFix.getTimestamp());
            }
            if (gpsFix.hasLatitude()) {
                create.setLatitude(gpsFix.getLatitude());
            }
            if (gpsFix.hasLongitude()) {
                create.setLongitude(gpsFix.getLongitude());
            }
            if (gpsFix.hasSatellites()) {
                create.setSatellites(gpsFix.getSatellites());
            }
            if (gpsFix.hasProvider()) {
                create.setProvider(gpsFix.getProvider());
            }
            if (gpsFix.hasAltitude()) {
                create.setAltitude(gpsFix.getAltitude());
            }
        }
        return create;
    }

    private GpsFixBuilder setLongitude(float value) {
        this.message.longitudeSet = true;
        this.message.longitude = value;
        return this;
    }

    private GpsFixBuilder setSatellites(int value) {
        this.message.satellitesSet = true;
        this.message.satellites = value;
        return this;
    }

    /**
     * Null is rejected before the present flag is set, so a failed call leaves the message
     * unchanged.
     */
    private GpsFixBuilder setProvider(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.message.providerSet = true;
        this.message.provider = value;
        return this;
    }

    private GpsFixBuilder setLatitude(float value) {
        this.message.latitudeSet = true;
        this.message.latitude = value;
        return this;
    }

    private GpsFixBuilder setTimestamp(int value) {
        this.message.timestampSet = true;
        this.message.timestamp = value;
        return this;
    }

    private GpsFixBuilder setAltitude(float value) {
        this.message.altitudeSet = true;
        this.message.altitude = value;
        return this;
    }

    @Override
    public final com.a.a.j b(com.a.a.b input, com.a.a.e registry) {
        return readFrom(input, registry);
    }

    /**
     * Each case label pairs with one field as GpsFix.a writes it: timestamp, latitude, longitude,
     * satellites, provider, altitude. The three float fields arrive as int bits and are turned
     * back with Float.intBitsToFloat. A tag seen twice overwrites the earlier value, and tag 0
     * ends the message.
     */
    private GpsFixBuilder readFrom(com.a.a.b input, com.a.a.e registry) {
        while (true) {
            int tag = input.e();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    setTimestamp(input.a());
                    break;
                case 21:
                    setLatitude(Float.intBitsToFloat(input.b()));
                    break;
                case 29:
                    setLongitude(Float.intBitsToFloat(input.b()));
                    break;
                case 32:
                    setSatellites(input.a());
                    break;
                case 42:
                    setProvider(input.d());
                    break;
                case 53:
                    setAltitude(Float.intBitsToFloat(input.b()));
                    break;
                default:
                    // Other tags are passed to input.b; reading continues when it returns true and
                    // stops, keeping the fields read so far, when it returns false.
                    if (input.b(tag)) {
                        break;
                    }
                    return this;
            }
        }
    }
}
