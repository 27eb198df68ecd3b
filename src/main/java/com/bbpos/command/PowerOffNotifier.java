package com.bbpos.command;

/**
 * Calls onPowerOff on the shared listener and keeps no state.
 */
final class PowerOffNotifier implements Runnable {

  PowerOffNotifier(EmvReader reader) {
  }

  @Override
  public final void run() {
    EmvReader.listener.onPowerOff();
  }

}
