package com.newland.mtype.event;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * something the reader reports.
 */
public interface DeviceEvent {
}
