package com.bbpos.command;

/**
 * Calls onStopped on the shared listener and keeps no state.
 */
final class StoppedNotifier implements Runnable {

  StoppedNotifier(EmvReader reader) {
  }

  @Override
  public final void run() {
    EmvReader.listener.onStopped();
  }

}
