/*
 * A Runnable whose run method performs no action at all.
 */
package com.bbpos.command;

final class NoOpCommand implements Runnable {

  NoOpCommand(EmvReader reader) {
  }

  @Override
  public final void run() {
    // no operation
  }

}
