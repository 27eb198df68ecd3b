package com.bbpos.command;

/**
 * Posts the stored ResultCode and text to the listener's onResultCode.
 */
final class ProcessEntryTextCommand implements Runnable {
  private final ResultCode entry;
  private final String text;

  ProcessEntryTextCommand(EmvReader reader, ResultCode time, String message) {
    entry = time;
    text = message;
  }

  @Override
  public final void run() {
    EmvReader.listener.onResultCode(entry, text);
  }

}
