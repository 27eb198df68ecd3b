package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.SimulatedPlace;

/**
 * Stand-in for the Baidu location SDK, with only the members the app calls: one fix, taken from
 * standin.SimulatedPlace as a network fix with an address, or a failed fix when no place is set.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	private final boolean known = SimulatedPlace.isKnown();
	private final double latitude = SimulatedPlace.getLatitude();
	private final double longitude = SimulatedPlace.getLongitude();
	private final String[] parts = { SimulatedPlace.part(0), SimulatedPlace.part(1), SimulatedPlace.part(2),
			SimulatedPlace.part(3), SimulatedPlace.part(4) };

	BDLocation() {
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return known ? TypeNetWorkLocation : TypeServerError;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Network fixes are good to 100 m here. */
	public float getRadius() {
		return known ? 100f : 0f;
	}

	public float getSpeed() {
		return 0f;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String getProvince() {
		return parts[0];
	}

	public String getCity() {
		return parts[1];
	}

	public String getDistrict() {
		return parts[2];
	}

	public String getStreet() {
		return parts[3];
	}

	public String getStreetNumber() {
		return parts[4];
	}
}
