package com.bbpos.command;

/**
 * Posts the stored TlvResult together with its text to the shared listener's onTlvResultWithText.
 */
final class TlvResultTextNotifier implements Runnable {
  private final TlvResult result;
  private final String text;

  TlvResultTextNotifier(EmvReader reader, TlvResult result, String value) {
    this.result = result;
    text = value;
  }

  @Override
  public final void run() {
    EmvReader.listener.onTlvResultWithText(result, text);
  }

}
