/*
 * Runnable that, when run, passes the stored boolean to the shared listener's onFlag.
 */
package com.bbpos.command;

final class FlagNotifier implements Runnable {
  private final boolean flag;

  FlagNotifier(EmvReader reader, boolean flag) {
    this.flag = flag;
  }

  @Override
  public final void run() {
    EmvReader.listener.onFlag(flag);
  }

}
