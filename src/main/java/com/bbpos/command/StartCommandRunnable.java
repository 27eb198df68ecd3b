/*
 * Runnable that waits for the reader, then sends command 122 carrying MARKER, a two-byte code and
 * two optional hex strings, each prefixed by a one-byte length or replaced by a single 0 when
 * null. A failed wait or send posts DEVICE_BUSY.
 */
package com.bbpos.command;

import java.io.ByteArrayOutputStream;

final class StartCommandRunnable implements Runnable {
    private final int code;
    private final String firstData;
    private final String secondData;
    private EmvReader reader = null;

    StartCommandRunnable(EmvReader emvReader, int code, String firstData, String secondData) {
        this.reader = emvReader;
        this.code = code;
        this.firstData = firstData;
        this.secondData = secondData;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(ConfigFlags.MARKER);
        // The code goes big-endian in two bytes: 0x1234 writes 0x12 then 0x34, and 300 writes 0x01
        // 0x2C; bits above 16 are dropped.
        byteArrayOutputStream.write((byte) (this.code >> 8));
        byteArrayOutputStream.write((byte) this.code);
        if (this.firstData != null) {
            byte[] bytes = ByteUtils.hexToBytes(this.firstData);
            // The length is one byte, so 5 decoded bytes write 0x05 first; 256 or more bytes keep
            // only the low 8 bits of the length.
            byteArrayOutputStream.write(bytes.length);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
        } else {
            byteArrayOutputStream.write(0);
        }
        if (this.secondData != null) {
            byte[] bytes = ByteUtils.hexToBytes(this.secondData);
            byteArrayOutputStream.write(bytes.length);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
        } else {
            byteArrayOutputStream.write(0);
        }
        if (this.reader.sendRequest(new Command((byte) 122, byteArrayOutputStream.toByteArray()))) {
            return;
        }
        this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
    }
}
