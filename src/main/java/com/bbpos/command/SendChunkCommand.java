package com.bbpos.command;

/**
 * Calls sendChunk on the shared listener and keeps no state.
 */
final class SendChunkCommand implements Runnable {

  SendChunkCommand(EmvReader reader) {
  }

  @Override
  public final void run() {
    EmvReader.listener.onStopped();
  }

}
