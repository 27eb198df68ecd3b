package com.bbpos.command;

/**
 * Posts the stored ResultCode and text to the listener's onResultCode.
 */
final class ResultCodeNotifier implements Runnable {
  private final ResultCode code;
  private final String text;

  ResultCodeNotifier(EmvReader reader, ResultCode code, String text) {
    this.code = code;
    this.text = text;
  }

  @Override
  public final void run() {
    EmvReader.listener.onResultCode(code, text);
  }

}
