package standin;

/**
 * Stand-in for where the phone is: the position and address the location stand-in
 * (com.baidu.location.LocationClient) reports. A run or a test sets it; until then no fix is had.
 */
public final class SimulatedPlace {
	private static double latitude;
	private static double longitude;
	private static String[] address;

	private SimulatedPlace() {
	}

	/** address: province, city, district, street, street number (any may be empty). */
	public static synchronized void set(double lat, double lng, String... parts) {
		latitude = lat;
		longitude = lng;
		address = parts.clone();
	}

	public static synchronized void clear() {
		address = null;
	}

	public static synchronized boolean isKnown() {
		return address != null;
	}

	public static synchronized double getLatitude() {
		return latitude;
	}

	public static synchronized double getLongitude() {
		return longitude;
	}

	/** Part i of the address, or null. */
	public static synchronized String part(int i) {
		return address != null && i < address.length ? address[i] : null;
	}
}
