package com.newland.mtype.conn;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * what a connection to a reader needs.
 */
public interface DeviceConnParams {
}
