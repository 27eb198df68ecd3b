package com.bbpos.command;

/**
 * Posts the stored string to the shared listener's onCardMessage.
 */
final class CardMessageNotifier implements Runnable {
  private final String value;

  CardMessageNotifier(EmvReader reader, String value) {
    this.value = value;
  }

  @Override
  public final void run() {
    EmvReader.listener.onCardMessage(value);
  }

}
