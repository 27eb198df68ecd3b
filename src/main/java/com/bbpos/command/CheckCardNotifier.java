package com.bbpos.command;

import java.util.Hashtable;

/**
 * Hands the stored parameter table to the listener's onCheckCard when run.
 */
final class CheckCardNotifier implements Runnable {
  private final Hashtable params;

  CheckCardNotifier(EmvReader reader, Hashtable params) {
    this.params = params;
  }

  @Override
  public final void run() {
    EmvReader.listener.onCheckCard(params);
  }

}
