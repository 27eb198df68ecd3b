package com.bbpos.command;

/**
 * Calls buildTransactionData on the shared listener and keeps no state.
 */
final class BuildTransactionDataCommand implements Runnable {

  BuildTransactionDataCommand(EmvReader reader) {
  }

  @Override
  public final void run() {
    EmvReader.listener.onPowerOff();
  }

}
