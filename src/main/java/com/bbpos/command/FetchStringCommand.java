package com.bbpos.command;

/**
 * Posts the stored string to the shared listener's onCardMessage.
 */
final class FetchStringCommand implements Runnable {
  private final String value;

  FetchStringCommand(EmvReader reader, String value) {
    this.value = value;
  }

  @Override
  public final void run() {
    EmvReader.listener.onCardMessage(value);
  }

}
