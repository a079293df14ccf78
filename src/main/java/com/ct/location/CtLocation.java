/*
 * Location subclass carrying the address and indoor-map fields the service reports, built from the
 * service's result map by parseFromMap. The map holds every value as a string, and parseFromMap
 * casts and parses each one; a null map or an "error" entry becomes an IllegalArgumentException.
 * The class also computes great-circle distance and time gaps between two instances, which the
 * poll task uses to estimate speed.
 */
package com.ct.location;

import android.location.Location;

import java.io.Serializable;
import java.util.Map;

public class CtLocation extends Location implements Serializable {


	private static final long serialVersionUID = 6194274541528697356L;
	/**
	 * Provider name given to every location built by parseFromMap.
	 */
	private static String PROVIDER = "ctbri_wifi";
	public String city;
	public int errorCode;
	public String street;
	public String country;
	public String country_code;
	public String region;
	public Integer floor;
	public String map_range;
	public String map_name;
	public String map_url;
	public String spcileInfo = "";
	

	public CtLocation(Location location) {
		super(location);
	}

	public CtLocation(String provider) {
		super(provider);
	}

	public static CtLocation parseFromMap(Map map) {
		try {
			if (map == null)
				throw new IllegalArgumentException("service null error");
			// This is the path taken by error maps, so the service's error text becomes the
			// exception message.
			if ((String) map.get("error") != null)
				throw new IllegalArgumentException((String) map.get("error"));
			CtLocation result = new CtLocation(PROVIDER);
			result.city = (String) map.get("city");
			// A missing errorCode, time or floor key makes valueOf throw NumberFormatException,
			// which leaves the method as an IllegalArgumentException subtype.
			result.errorCode = Integer.valueOf((String) map.get("errorCode"));
			result.street = (String) map.get("street");
			result.country = (String) map.get("country");
			result.country_code = (String) map.get("country_code");
			result.region = (String) map.get("region");
			// Coordinates are parsed as float and widened to double, so they keep only float
			// precision; a missing key makes Float.valueOf throw NullPointerException, which is
			// caught below.
			result.setLatitude(Float.valueOf((String) map.get("latitude")));
			result.setLongitude(Float.valueOf((String) map.get("longitude")));
			result.setAccuracy(Float.valueOf((String) map.get("accuracy")));
			result.setTime(Long.valueOf((String) map.get("time")));
			result.floor = Integer.valueOf((String) map.get("floor"));
			result.map_range = (String) map.get("map_range");
			result.map_name = (String) map.get("map_name");
			result.map_url = (String) map.get("map_url");
			result.spcileInfo = (String) map.get("spcileInfo");
			return result;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// This is reached only after a NullPointerException has been caught above.
		throw new IllegalArgumentException("no wifi loc result in this wifi and cell.");
	}
	
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = rad(lat_a);
		double radLat2 = rad(lat_b);
		double a = radLat1 - radLat2;
		double b = rad(lng_a) - rad(lng_b);
		// Haversine central angle in radians between the two points.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		// Angle times radius 6378137 m gives meters; for example, points one degree of latitude
		// apart on the same meridian give 0.017453 rad, about 111319 m.
		s = s * 6378137;
		return s;
	}

	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public boolean IsGPSLocation() {
		if (errorCode == 11) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This overloads rather than overrides Location.distanceTo, so it is used only when the
	 * argument's static type is CtLocation, and it returns meters as a double.
	 */
	public double distanceTo(CtLocation location) {
		return gps2m(this.getLatitude(), this.getLongitude(),
				location.getLatitude(), location.getLongitude());
	}

	@Override
	public float getAccuracy() {
		return super.getAccuracy();
	}

	public String getAddress() {
		// A null or empty street gives an empty string, never null.
		if (this.street != null && this.street.length() > 0) {
			return street;
		} else {
			return "";
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public double getLatitude() {
		return super.getLatitude();
	}

	@Override
	public double getLongitude() {
		return super.getLongitude();
	}

	public String getSpcileInfo() {
		return spcileInfo;
	}

	@Override
	public boolean hasAccuracy() {
		return super.hasAccuracy();
	}

	public double timeOffsetTo(CtLocation location) {
		// Absolute gap in milliseconds; equal times give 0, which makes a speed computed by
		// dividing by this NaN or infinite.
		return Math.abs(location.getTime() - this.getTime());
	}


}
