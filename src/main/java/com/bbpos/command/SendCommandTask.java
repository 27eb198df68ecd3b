package com.bbpos.command;

import java.io.ByteArrayOutputStream;

final class SendCommandTask implements Runnable {
  private EmvReader reader;

  SendCommandTask(EmvReader reader) {
    this.reader = reader;
  }

  @Override
  public final void run() {
    // If the reader cannot be claimed, this reports DEVICE_BUSY and returns before anything is
    // reset or sent.
    if (!reader.requestAndWait()) {
      reader.postErrorCode(ErrorCode.DEVICE_BUSY);
      return;
    }

    EmvReader.stateTracker.reset();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // commandIndex must lie within commandData, or this throws ArrayIndexOutOfBoundsException.
    byte[] command = ByteUtils.hexToBytes(reader.commandData[reader.commandIndex]);
    buf.write(ConfigFlags.commandPrefix);
    buf.write(33);
    buf.write(255);
    buf.write(0);
    buf.write(0);
    // payload length, big-endian
    buf.write(command.length >> 8 & 0xFF);
    // A 300-byte payload writes 0x01 then 0x2C; the length must fit in 16 bits.
    buf.write(command.length & 0xFF);
    buf.write(command, 0, command.length);
    if (!reader.sendRequest(new Command((byte) 118, buf.toByteArray())))
      reader.postErrorCode(ErrorCode.DEVICE_BUSY);
  }

}
