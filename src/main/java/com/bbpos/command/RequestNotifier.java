package com.bbpos.command;

/**
 * Calls onRequest on the shared listener and keeps no state.
 */
final class RequestNotifier implements Runnable {

  RequestNotifier(EmvReader reader) {
  }

  @Override
  public final void run() {
    EmvReader.listener.onRequest();
  }

}
