package com.bbpos.command;

final class ShowTextRunnable implements Runnable {
    private final String text;
    private EmvReader reader = null;

    ShowTextRunnable(EmvReader emvReader, String text) {
        this.reader = emvReader;
        this.text = text;
    }

    @Override
    public final void run() {
        if (!this.reader.requestAndWait()) {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        } else if (this.text != null) {
            // The text goes through ByteUtils.hexToBytes, so it is expected as a hex string. A failed
            // send posts DEVICE_BUSY.
            if (this.reader.sendRequest(new Command((byte) 18, ByteUtils.hexToBytes(this.text)))) {
            } else {
                this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
            }
        } else if (this.reader.sendRequest(new Command((byte) 18, null))) {
        } else {
            this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
        }
    }
}
