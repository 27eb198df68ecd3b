package com.bbpos.command;

/**
 * Forwards the status, its text and its code to the shared listener's onPowerStatus.
 */
final class PowerStatusNotifier implements Runnable {
  private final PowerStatus status;
  private final String text;
  private final int code;

  PowerStatusNotifier(EmvReader reader, PowerStatus status, String text, int code) {
    this.status = status;
    this.text = text;
    this.code = code;
  }

  @Override
  public final void run() {
    EmvReader.listener.onPowerStatus(status, text, code);
  }

}
