package com.bbpos.command;

import java.util.ArrayList;

/**
 * Passes the stored list to the shared listener's onOptionList when run.
 */
final class ProcessListCommand implements Runnable {
  private final ArrayList list;

  ProcessListCommand(EmvReader reader, ArrayList flags) {
    list = flags;
  }

  @Override
  public final void run() {
    EmvReader.listener.onOptionList(list);
  }

}
