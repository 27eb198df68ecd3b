package com.bbpos.command;

import java.util.Hashtable;

/**
 * Hands the stored parameter table to the listener's startCheckCard when run.
 */
final class SetParamsCommand implements Runnable {
  private final Hashtable params;

  SetParamsCommand(EmvReader reader, Hashtable params) {
    this.params = params;
  }

  @Override
  public final void run() {
    EmvReader.listener.onCheckCard(params);
  }

}
