/*
 * Runnable that turns a hex string into bytes and sends them as command 118 behind a fixed
 * five-byte header and a two-byte length; a busy reader or failed send posts DEVICE_BUSY.
 */
package com.bbpos.command;

import java.io.ByteArrayOutputStream;

final class DisplayRunnable implements Runnable {
    private final String text;
    private EmvReader reader = null;

    DisplayRunnable(EmvReader emvReader, String text) {
        this.reader = emvReader;
        this.text = text;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
            return;
        }
        // The shared state tracker is reset only after the wait succeeds and before the frame is
        // built.
        EmvReader.stateTracker.reset();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = ByteUtils.hexToBytes(this.text);
        byteArrayOutputStream.write(ConfigFlags.MARKER);
        byteArrayOutputStream.write(27);
        byteArrayOutputStream.write(255);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        // Big-endian 16-bit length: 3 decoded bytes write 0x00 0x03 and 300 write 0x01 0x2C; above
        // 65535 the high bits are lost.
        byteArrayOutputStream.write((bytes.length >> 8) & 255);
        byteArrayOutputStream.write(bytes.length & 255);
        byteArrayOutputStream.write(bytes, 0, bytes.length);
        if (this.reader.sendRequest(new Command((byte) 118, byteArrayOutputStream.toByteArray()))) {
            return;
        }
        this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
    }
}
