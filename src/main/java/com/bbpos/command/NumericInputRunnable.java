/*
 * Runnable that waits for the reader and sends command 10 with one byte per decimal digit of its
 * string; a busy reader or failed send posts DEVICE_BUSY.
 */
package com.bbpos.command;

import java.io.ByteArrayOutputStream;

final class NumericInputRunnable implements Runnable {
    private final String digits;
    private EmvReader reader = null;

    NumericInputRunnable(EmvReader emvReader, String digits) {
        this.reader = emvReader;
        this.digits = digits;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (int i = 0; i < this.digits.length(); i++) {
            // Each character becomes its numeric value, so "405" sends bytes 4, 0, 5; a non-digit
            // character makes Integer.parseInt throw NumberFormatException before anything is
            // sent.
            byteArrayOutputStream.write(Integer.parseInt(this.digits.substring(i, i + 1)));
        }
        if (this.reader.sendRequest(new Command((byte) 10, byteArrayOutputStream.toByteArray()))) {
            return;
        }
        this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
    }
}
