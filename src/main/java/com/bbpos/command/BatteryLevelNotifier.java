/*
 * Runnable that delivers a stored BatteryLevel to onBatteryLevel on the static EmvReader.listener
 * when run.
 */
package com.bbpos.command;

final class BatteryLevelNotifier implements Runnable {
    private final BatteryLevel level;

    BatteryLevelNotifier(EmvReader emvReader, BatteryLevel batteryLevel) {
        this.level = batteryLevel;
    }

    @Override
    public final void run() {
        EmvReader.listener.onBatteryLevel(this.level);
    }
}
