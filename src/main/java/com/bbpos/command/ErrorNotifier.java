/*
 * Runnable that delivers a stored ErrorCode to onError on the static EmvReader.listener when run.
 */
package com.bbpos.command;

final class ErrorNotifier implements Runnable {
    private final ErrorCode errorCode;

    ErrorNotifier(EmvReader emvReader, ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        EmvReader.listener.onError(this.errorCode);
    }
}
