package com.bbpos.command;

/**
 * Forwards the status, its text and the timeout to the shared listener's postStatusDetail.
 */
final class SendDataCommand implements Runnable {
  private final PowerStatus request;
  private final String text;
  private final int timeout;

  SendDataCommand(EmvReader reader, PowerStatus select, String data, int timeout) {
    request = select;
    text = data;
    this.timeout = timeout;
  }

  @Override
  public final void run() {
    EmvReader.listener.onPowerStatus(request, text, timeout);
  }

}
