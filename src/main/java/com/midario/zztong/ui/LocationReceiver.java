/*
 * Receives location fixes from the Baidu location SDK, logs a diagnostic summary and stores the
 * fix in AppSettings when it yields an address. Each callback builds a multi-line log text with
 * time, type code, coordinates and radius, then joins the address parts from province down to
 * street number with '|'. Latitude, longitude and address are saved only together, so a fix with
 * no address parts, or a null fix, leaves the values saved earlier in place.
 */
package com.midario.zztong.ui;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.midario.framework.AppSettings;
import com.midario.framework.HpLogger;
import com.midario.zztong.hp.config.ZZTConfig;

public class LocationReceiver implements BDLocationListener {
	final ZZTApplication app;

	public LocationReceiver(final ZZTApplication app) {
		this.app = app;
	}

	@Override
	public void onReceiveLocation(final BDLocation location) {
		if (location == null) {
			return;
		}
		final StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : "); // 纬度
		sb.append(location.getLatitude());
		sb.append("\nlontitude : "); // 经度
		sb.append(location.getLongitude());
		sb.append("\nradius : "); // 半径
		sb.append(location.getRadius());
		// GPS fixes add speed and satellite count to the log, network fixes add the address
		// string, and other types add neither.
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
		}
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		HpLogger.logError("Location", sb.toString());
		final StringBuilder address = new StringBuilder(100);
		if (!TextUtils.isEmpty(location.getProvince())) {
			address.append(location.getProvince());
		}
		// Each part after the province is prefixed with '|', even when the province is empty; for
		// example city "A" and district "B" with no province give "|A|B".
		if (!TextUtils.isEmpty(location.getCity())) {
			address.append('|').append(location.getCity());
		}
		if (!TextUtils.isEmpty(location.getDistrict())) {
			address.append('|').append(location.getDistrict());
		}
		if (!TextUtils.isEmpty(location.getStreet())) {
			address.append('|').append(location.getStreet());
		}
		if (!TextUtils.isEmpty(location.getStreetNumber())) {
			address.append('|').append(location.getStreetNumber());
		}
		HpLogger.logError("qa_user", "address:" + address.toString());
		if (!TextUtils.isEmpty(address.toString())) {
			AppSettings.getInstance().putValue("latitude", Double.valueOf(latitude));
			AppSettings.getInstance().putValue("longtitude", Double.valueOf(longitude));
			AppSettings.getInstance().putValue("address", address.toString());
		} else {
			if (ZZTConfig.env.isDebug) {
			}
		}
	}
}
