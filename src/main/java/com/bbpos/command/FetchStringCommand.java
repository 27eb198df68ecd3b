package com.bbpos.command;

/**
 * Posts the stored string to the shared listener's onCardMessage.
 */
final class FetchStringCommand implements Runnable {
  private final String value;

  FetchStringCommand(EmvReader reader, String flag) {
    value = flag;
  }

  @Override
  public final void run() {
    EmvReader.listener.onCardMessage(value);
  }

}
