/*
 * Runnable that waits for the reader and sends command 6 with a single zero byte, which
 * IndexCommandRunnable gives only for index 255; failures post DEVICE_BUSY.
 */
package com.bbpos.command;

final class ZeroCommandRunnable implements Runnable {
    private EmvReader reader = null;

    ZeroCommandRunnable(EmvReader emvReader) {
        this.reader = emvReader;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (this.reader.sendRequest(new Command((byte) 6, new byte[1]))) {
        } else {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        }
    }
}
