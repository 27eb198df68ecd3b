/*
 * Builds and sends a card-check start command whose byte layout is chosen by comparing
 * EmvReader.receivedData against three hex thresholds. Every sent layout begins with MARKER and a
 * mode byte; null data or the lowest range gives a -122 command, otherwise -121 carries data plus
 * a pending-transaction block. When reader.transactionType is set, buildTransactionData is sent
 * and the reader's amount, cashback, type, currency and startPending are reset, so one start
 * consumes a pending transaction. A failed send posts DEVICE_BUSY.
 */
package com.bbpos.command;

import java.io.ByteArrayOutputStream;

final class StartCheckCardRunnable implements Runnable {
    /**
     * Raw bytes copied after the header in the -121 layouts; when null, every range sends a -122
     * command instead.
     */
    private final byte[] data;
    private final int fifthValue;
    /**
     * Hex strings used in the top range only, each written as a one-byte length then its bytes, or
     * a single 0 byte when null.
     */
    private final String firstData;
    /**
     * A negative firstValue omits all five 16-bit values, even when the other four are
     * non-negative; the lowest two ranges never write them.
     */
    private final int firstValue;
    private final int fourthValue;
    /**
     * Compared case-sensitively with "START": that value writes mode byte 0 and any other, such as
     * "start", writes 1; a null mode throws NullPointerException in run.
     */
    private final String mode;
    private final String secondData;
    private final int secondValue;
    private final int thirdValue;
    private EmvReader reader = null;

    /**
     * Only stores the arguments; nothing is built or sent until run.
     */
    StartCheckCardRunnable(EmvReader emvReader, String mode, byte[] data, int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue, String firstData, String secondData) {
        this.reader = emvReader;
        this.mode = mode;
        this.data = data;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.firstData = firstData;
        this.secondData = secondData;
    }

    @Override
    public final void run() {
        boolean sent;
        // The outcome of this wait does not stop the send here; only a failed send leads to
        // DEVICE_BUSY.
        this.reader.requestAndWait();
        // The shared state tracker is reset before any branch builds its frame.
        EmvReader.stateTracker.reset();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Two-byte header shared by every layout: MARKER, then the mode byte.
        byteArrayOutputStream.write(ConfigFlags.MARKER);
        if (this.mode.equals("START")) {
            byteArrayOutputStream.write(0);
        } else {
            byteArrayOutputStream.write(1);
        }
        // The command layout depends on where receivedData falls between these thresholds
        if (EmvReader.compareBytes(EmvReader.receivedData, ByteUtils.hexToBytes("070963")) < 0) {
            // Below the first threshold only the two-byte header is sent as -122; data goes to
            // EmvReader.setMarker instead of into the payload.
            EmvReader.setMarker(this.reader, this.data);
            sent = this.reader.sendRequest(new Command((byte) -122, byteArrayOutputStream.toByteArray()));
        } else if (EmvReader.compareBytes(EmvReader.receivedData, ByteUtils.hexToBytes("070963")) >= 0 && EmvReader.compareBytes(EmvReader.receivedData, ByteUtils.hexToBytes("070B61")) < 0) {
            // In this range null data sends the bare header as -122 without the setMarker call
            // that the other ranges make.
            if (this.data == null) {
                sent = this.reader.sendRequest(new Command((byte) -122, byteArrayOutputStream.toByteArray()));
            } else {
                // Layout here: header, data, then 1 followed by the transaction bytes, or a single
                // 0.
                byteArrayOutputStream.write(this.data, 0, this.data.length);
                if (this.reader.transactionType != null) {
                    byteArrayOutputStream.write(1);
                    byte[] transactionData = this.reader.buildTransactionData();
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    // Resetting to amount "0", cashback "0" and a null type means the next start
                    // finds transactionType null and writes the 0 flag instead.
                    this.reader.amount = "0";
                    this.reader.cashbackAmount = "0";
                    this.reader.transactionType = null;
                    this.reader.currencyCode = "";
                    this.reader.startPending = false;
                } else {
                    byteArrayOutputStream.write(0);
                }
                sent = this.reader.sendRequest(new Command((byte) -121, byteArrayOutputStream.toByteArray()));
            }
        } else if (EmvReader.compareBytes(EmvReader.receivedData, ByteUtils.hexToBytes("070B61")) >= 0 && EmvReader.compareBytes(EmvReader.receivedData, ByteUtils.hexToBytes("070B63")) < 0) {
            // Between the second and third thresholds null data behaves like the lowest range:
            // setMarker, then the bare header as -122.
            if (this.data == null) {
                EmvReader.setMarker(this.reader, this.data);
                sent = this.reader.sendRequest(new Command((byte) -122, byteArrayOutputStream.toByteArray()));
            } else {
                byteArrayOutputStream.write(this.data, 0, this.data.length);
                if (this.reader.transactionType != null) {
                    byteArrayOutputStream.write(1);
                    byte[] transactionData = this.reader.buildTransactionData();
                    byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                    this.reader.amount = "0";
                    this.reader.cashbackAmount = "0";
                    this.reader.transactionType = null;
                    this.reader.currencyCode = "";
                    this.reader.startPending = false;
                } else {
                    byteArrayOutputStream.write(0);
                }
                // Each value goes out big-endian in two bytes masked to 16 bits: 300 gives 0x01
                // 0x2C and -1 gives 0xFF 0xFF.
                if (this.firstValue >= 0) {
                    byteArrayOutputStream.write((this.firstValue >> 8) & 255);
                    byteArrayOutputStream.write(this.firstValue & 255);
                    byteArrayOutputStream.write((this.secondValue >> 8) & 255);
                    byteArrayOutputStream.write(this.secondValue & 255);
                    byteArrayOutputStream.write((this.thirdValue >> 8) & 255);
                    byteArrayOutputStream.write(this.thirdValue & 255);
                    byteArrayOutputStream.write((this.fourthValue >> 8) & 255);
                    byteArrayOutputStream.write(this.fourthValue & 255);
                    byteArrayOutputStream.write((this.fifthValue >> 8) & 255);
                    byteArrayOutputStream.write(this.fifthValue & 255);
                }
                sent = this.reader.sendRequest(new Command((byte) -121, byteArrayOutputStream.toByteArray()));
            }
        } else if (EmvReader.compareBytes(EmvReader.receivedData, ByteUtils.hexToBytes("070B63")) < 0) {
            // Posts UNKNOWN and returns directly, so neither a command nor DEVICE_BUSY follows.
            this.reader.postErrorCode(ErrorCode.UNKNOWN);
            return;
        } else if (this.data == null) {
            EmvReader.setMarker(this.reader, this.data);
            if (this.firstValue >= 0) {
                byteArrayOutputStream.write((this.firstValue >> 8) & 255);
                byteArrayOutputStream.write(this.firstValue & 255);
                byteArrayOutputStream.write((this.secondValue >> 8) & 255);
                byteArrayOutputStream.write(this.secondValue & 255);
                byteArrayOutputStream.write((this.thirdValue >> 8) & 255);
                byteArrayOutputStream.write(this.thirdValue & 255);
                byteArrayOutputStream.write((this.fourthValue >> 8) & 255);
                byteArrayOutputStream.write(this.fourthValue & 255);
                byteArrayOutputStream.write((this.fifthValue >> 8) & 255);
                byteArrayOutputStream.write(this.fifthValue & 255);
            }
            if (this.firstData != null) {
                // The length is one byte: 2 decoded bytes write 0x02 before them, while 256 bytes
                // would write 0 since write keeps only the low 8 bits.
                byte[] bytes = ByteUtils.hexToBytes(this.firstData);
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
            sent = this.reader.sendRequest(new Command((byte) -122, byteArrayOutputStream.toByteArray()));
        } else {
            // With data in the top range the layout is header, data, transaction flag and bytes, a
            // fixed 0 byte, the optional values, then both strings, sent as -121.
            byteArrayOutputStream.write(this.data, 0, this.data.length);
            if (this.reader.transactionType != null) {
                byteArrayOutputStream.write(1);
                byte[] transactionData = this.reader.buildTransactionData();
                byteArrayOutputStream.write(transactionData, 0, transactionData.length);
                this.reader.amount = "0";
                this.reader.cashbackAmount = "0";
                this.reader.transactionType = null;
                this.reader.currencyCode = "";
                this.reader.startPending = false;
            } else {
                byteArrayOutputStream.write(0);
            }
            // This extra 0 byte appears only in this layout, right after the transaction block.
            byteArrayOutputStream.write(0);
            if (this.firstValue >= 0) {
                byteArrayOutputStream.write((this.firstValue >> 8) & 255);
                byteArrayOutputStream.write(this.firstValue & 255);
                byteArrayOutputStream.write((this.secondValue >> 8) & 255);
                byteArrayOutputStream.write(this.secondValue & 255);
                byteArrayOutputStream.write((this.thirdValue >> 8) & 255);
                byteArrayOutputStream.write(this.thirdValue & 255);
                byteArrayOutputStream.write((this.fourthValue >> 8) & 255);
                byteArrayOutputStream.write(this.fourthValue & 255);
                byteArrayOutputStream.write((this.fifthValue >> 8) & 255);
                byteArrayOutputStream.write(this.fifthValue & 255);
            }
            if (this.firstData != null) {
                byte[] bytes = ByteUtils.hexToBytes(this.firstData);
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
            sent = this.reader.sendRequest(new Command((byte) -121, byteArrayOutputStream.toByteArray()));
        }
        // Every sending branch ends here; only a false send result posts DEVICE_BUSY.
        if (sent) {
            return;
        }
        this.reader.postErrorCode(ErrorCode.DEVICE_BUSY);
    }
}
