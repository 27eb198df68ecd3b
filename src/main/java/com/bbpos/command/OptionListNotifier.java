package com.bbpos.command;

import java.util.ArrayList;

/**
 * Passes the stored list to the shared listener's onOptionList when run.
 */
final class OptionListNotifier implements Runnable {
  private final ArrayList list;

  OptionListNotifier(EmvReader reader, ArrayList options) {
    list = options;
  }

  @Override
  public final void run() {
    EmvReader.listener.onOptionList(list);
  }

}
