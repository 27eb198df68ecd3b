/*
 * Battery states passed to EventListener.onBatteryLevel through BatteryLevelNotifier.
 */
package com.bbpos.command;

public enum BatteryLevel {
    LOW,
    CRITICALLY_LOW
}
