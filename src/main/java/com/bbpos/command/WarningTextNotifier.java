/*
 * When run, logs the stored message, then passes it unchanged to the shared listener's
 * onWarningText.
 */
package com.bbpos.command;

final class WarningTextNotifier implements Runnable {
  private final String message;

  WarningTextNotifier(EmvReader reader, String value) {
    message = value;
  }

  @Override
  public final void run() {
    Logger.log("onRequestOnlineProcess: " + message);
    EmvReader.listener.onWarningText(message);
  }

}
