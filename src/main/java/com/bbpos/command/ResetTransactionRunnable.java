/*
 * Runnable that sends command 4 with the reader's transaction bytes, then resets the pending
 * amount, cashback, type, currency and startPending.
 */
package com.bbpos.command;

final class ResetTransactionRunnable implements Runnable {
    private EmvReader reader = null;

    ResetTransactionRunnable(EmvReader emvReader) {
        this.reader = emvReader;
    }

    @Override
    public final void run() {
        this.reader.requestAndWait();
        this.reader.sendRequest(new Command((byte) 4, this.reader.buildTransactionData()));
        // The reset runs whatever requestAndWait and sendRequest returned, and no DEVICE_BUSY is
        // posted here.
        this.reader.amount = "0";
        this.reader.cashbackAmount = "0";
        this.reader.transactionType = null;
        this.reader.currencyCode = "";
        this.reader.startPending = false;
    }
}
