package com.bbpos.command;

/**
 * Calls postDeviceReady on the shared listener and keeps no state.
 */
final class DeviceReadyCommand implements Runnable {

  DeviceReadyCommand(EmvReader reader) {
  }

  @Override
  public final void run() {
    EmvReader.listener.onRequest();
  }

}
