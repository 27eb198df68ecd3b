package com.bbpos.command;

/**
 * Posts the stored TlvResult to the shared listener's onTlvResult.
 */
final class ProcessRecordCommand implements Runnable {
  private final TlvResult result;

  ProcessRecordCommand(EmvReader reader, TlvResult message) {
    result = message;
  }

  @Override
  public final void run() {
    EmvReader.listener.onTlvResult(result);
  }

}
