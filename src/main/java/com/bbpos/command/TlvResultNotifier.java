package com.bbpos.command;

/**
 * Posts the stored TlvResult to the shared listener's onTlvResult.
 */
final class TlvResultNotifier implements Runnable {
  private final TlvResult result;

  TlvResultNotifier(EmvReader reader, TlvResult result) {
    this.result = result;
  }

  @Override
  public final void run() {
    EmvReader.listener.onTlvResult(result);
  }

}
