package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK, with only the members the app calls: receives fixes.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
