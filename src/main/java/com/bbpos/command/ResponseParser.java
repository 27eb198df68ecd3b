/*
 * Turns responses from a card-reading device into events on an EmvReader. handleResponse branches
 * on the response's command code, decodes that code's byte layout, and calls the matching post,
 * finish or store method on the callback. Most branches first call recordCommand, which keeps the
 * code and data and hands the code to EmvReader.sendCommand; a later response equal to the
 * recorded one is only recorded again instead of being dispatched twice. Multi-packet responses
 * are joined in one shared buffer and packet counter, so their packets must arrive in order
 * starting from number 1. An exception thrown while decoding is caught, and the code is then
 * passed to EmvReader.sendRawCommand.
 */
package com.bbpos.command;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

final class ResponseParser {
	/**
	 * Receives every decoded event. The code-121 branch also reads its cancelRequested flag to
	 * choose which callback to call.
	 */
	EmvReader callback;
	protected final static byte[] magicBytes = new byte[] { (byte) 0xEB, (byte) 0xB1, (byte) 0x1F, (byte) 0x91 };
	protected final static byte[] cipherSpec = new byte[] { (byte) 0x44, (byte) 0x45, (byte) 0x53, (byte) 0x65, (byte) 0x64, (byte) 0x65, (byte) 0x2f, (byte) 0x45 };

	protected ResponseParser(EmvReader callback) {
		this.callback = callback;
	}

	/**
	 * Reassembly buffer shared by assembleMessage and the code-67 branch. A packet numbered 1
	 * resets it, so starting a new sequence discards any unfinished one.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Number of packets accepted in the current sequence. Packet n is accepted only when this
	 * equals n - 1. The code-7 branch uses it as well, so interleaved multi-packet responses of
	 * different codes disturb each other's counting.
	 */
	private int packetIndex = 0;

	/**
	 * Clears only the duplicate check, so the next response is dispatched even if it equals the
	 * previous one. The reassembly buffer and packet counter are left as they are.
	 */
	protected final void reset() {
		lastCommand = 0;
		lastData = null;
	}

	/**
	 * Null-aware comparison: two nulls are equal, a single null is unequal, otherwise the lengths
	 * and every byte must match. It serves the duplicate check and the code-75 comparison.
	 */
	private static boolean arraysEqual(byte[] a1, byte[] a2) {
		if (a1 == null && a2 == null) {
			return true;
		} else if (a1 == null || a2 == null) {
			return false;
		}

		if (a1.length != a2.length) {
			return false;
		}
		for (int i = 0; i < a1.length; i++) {
			if (a1[i] != a2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Code and data of the last recorded response. The code is 0 until the first record and after
	 * reset.
	 */
	private byte lastCommand;
	private byte[] lastData;

	/**
	 * Branches that never reach this, such as codes 61, 75, 78 and 81 and unrecognised swipe
	 * values, leave the previous record in place, so a repeat of those responses is dispatched
	 * again.
	 */
	private void recordCommand(Command command) {
		lastCommand = command.getCommandCode();
		lastData = command.getData();
		EmvReader.sendCommand(lastCommand);
	}

	/**
	 * A response with nonzero type whose code and data equal the last recorded ones is only
	 * recorded again. For example, code 11 with empty data arriving twice with type 1 calls
	 * postFinish once. Type-0 responses are always dispatched. The method is synchronized, so
	 * responses are decoded one at a time against the shared packet state.
	 */
	protected final synchronized void handleResponse(Command command) {
		byte commandCode = command.getCommandCode();
		if (command.getType() != 0 && commandCode == lastCommand
				&& arraysEqual(command.getData(), lastData)) {
			recordCommand(command);
		} else {
			// A response too short for its layout, for example a code-9 payload of 11 bytes
			// failing at the copy of bytes 10 and 11, throws inside this try and ends at the catch
			// below.
			try {
				// The first data byte selects the swipe result. Values outside 0 to 10 are neither
				// recorded nor posted.
				if (commandCode == 123) {
					byte d = command.getData()[0];
					if (d == 0) {
						recordCommand(command);
						callback.postMessage(SwipeResult.NONE);
					} else if (d == 1) {
						recordCommand(command);
						callback.postMessage(SwipeResult.ICC);
					} else if (d == 2) {
						recordCommand(command);
						callback.postMessage(SwipeResult.NOT_ICC);
					} else if (d == 3) {
						recordCommand(command);
						callback.postMessage(SwipeResult.BAD_SWIPE);
					} else if (d == 4) {
						// The status byte is dropped before decoding. For data {04, a, b, c},
						// TrackDecoder receives {a, b, c}.
						byte[] data = command.getData();
						byte[] trackBytes = new byte[data.length - 1];
						System.arraycopy(data, 1, trackBytes, 0, trackBytes.length);
						TrackDecoder decoder = new TrackDecoder(this, trackBytes);
						recordCommand(command);
						callback.postMessageWithData(SwipeResult.MCR, decoder.getTrackData());
					} else if (d == 5) {
						recordCommand(command);
						callback.postMessage(SwipeResult.MAG_HEAD_FAIL);
					} else if (d == 6) {
						recordCommand(command);
						callback.postMessage(SwipeResult.NO_RESPONSE);
					} else if (d == 7) {
						byte[] data = command.getData();
						byte[] trackBytes = new byte[data.length - 1];
						System.arraycopy(data, 1, trackBytes, 0, trackBytes.length);
						TrackDecoder decoder = new TrackDecoder(this, trackBytes);
						recordCommand(command);
						callback.postMessageWithData(SwipeResult.TRACK2_ONLY, decoder.getTrackData());
					} else if (d == 8) {
						byte[] data = command.getData();
						byte[] trackBytes = new byte[data.length - 1];
						System.arraycopy(data, 1, trackBytes, 0, trackBytes.length);
						TrackDecoder decoder = new TrackDecoder(this, trackBytes);
						recordCommand(command);
						callback.postMessageWithData(SwipeResult.NFC_TRACK2, decoder.getTrackData());
					} else if (d == 9) {
						byte[] data = command.getData();
						// A payload holding only the status byte posts USE_ICC_CARD without track
						// data.
						if (data.length > 1) {
							byte[] trackBytes = new byte[data.length - 1];
							System.arraycopy(data, 1, trackBytes, 0, trackBytes.length);
							TrackDecoder decoder = new TrackDecoder(this, trackBytes);
							recordCommand(command);
							callback.postMessageWithData(SwipeResult.USE_ICC_CARD, decoder.getTrackData());
						} else {
							recordCommand(command);
							callback.postMessage(SwipeResult.USE_ICC_CARD);
						}
					} else if (d == 10) {
						recordCommand(command);
						callback.postErrorCode(ErrorCode.INPUT_INVALID);
					}
				} else if (commandCode == -121) {
					byte[] data = command.getData();
					if (data.length == 1) {
						if (data[0] == 0x00) {
							recordCommand(command);
							callback.postEvent(ResultCode.SUCCESS);
						} else {
							recordCommand(command);
							callback.postEvent(ResultCode.FAIL);
						}
					} else if (data.length == 10) {
						recordCommand(command);
						callback.postEventWithText(ResultCode.SUCCESS, ByteUtils.toHexString(data));
					} else {
						// Any other length is passed to sendRawCommand without being recorded.
						EmvReader.sendRawCommand(commandCode);
					}
				} else if (commandCode == 5) {
					recordCommand(command);
					callback.onAmountRequested();
				} else if (commandCode == 7) {
					// Byte 0 is the packet total and byte 1 the packet number. Text in each packet
					// runs from byte 2 up to the first zero byte.
					byte[] data = command.getData();
					int packetTotal = data[0] & 0xff;
					int packetNumber = data[1] & 0xff;
					// Packet 1 starts a new list but its own text is never added. With a total of
					// 3, only the texts of packets 2 and 3 reach setOptionList.
					if (packetNumber == 1) {
						stringItems = new ArrayList<String>();
						packetIndex = 0;
					}
					// An out-of-order packet is dropped silently: it is not recorded and no
					// sendRawCommand is issued.
					if (packetIndex + 1 == packetNumber) {
						ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
						for (int c = 2; c < data.length; c++) {
							if (data[c] == 0x00) {
								break;
							}
							tempBuffer.write(data[c]);
						}
						if (packetNumber != 1) {
							stringItems.add(new String(tempBuffer.toByteArray()));
						}
						packetIndex++;
						recordCommand(command);
						if (packetNumber == packetTotal) {
							callback.setOptionList(stringItems);
						}
					}
				} else if (commandCode == 11) {
					recordCommand(command);
					callback.postFinish();
				} else if (commandCode == 9) {
					// Payload layout: byte 1 selects track support, bytes 2 to 9 hold versions and
					// flags, 10 and 11 a raw reading, 12 a firmware suffix, 13 capability bits,
					// then key serial numbers, uid and csn from byte 14 onward.
					byte[] data = command.getData();
					Hashtable<String, String> deviceInfoData = new Hashtable<String, String>();
					String pinKsn = "";
					String trackKsn = "";
					String emvKsn = "";
					String uid = "";
					String csn = "";
					// Other values of byte 1 leave the track keys unset unless byte 13 is present.
					if (data[1] == (byte) 0x0C) {
						deviceInfoData.put("isSupportedTrack1", "true");
						deviceInfoData.put("isSupportedTrack2", "true");
						deviceInfoData.put("isSupportedTrack3", "false");
					} else if (data[1] == (byte) 0x17) {
						deviceInfoData.put("isSupportedTrack1", "false");
						deviceInfoData.put("isSupportedTrack2", "true");
						deviceInfoData.put("isSupportedTrack3", "true");
					} else if (data[1] == (byte) 0x7B) {
						deviceInfoData.put("isSupportedTrack1", "true");
						deviceInfoData.put("isSupportedTrack2", "true");
						deviceInfoData.put("isSupportedTrack3", "true");
					}

					String hardwareVersion;
					// A 0xFF in either byte gives an empty hardware version, which also suppresses
					// batteryPercentage below.
					if (data[2] == (byte) 0xFF || data[3] == (byte) 0xFF) {
						hardwareVersion = "";
					} else {
						hardwareVersion = (data[2] & 0xFF) + "." + (data[3] & 0xFF);
					}
					String bootloaderVersion = (data[4] & 0xFF) + "." + (data[5] & 0xFF);
					String firmwareVersion = (data[6] & 0xFF) + "." + (data[7] & 0xFF);
					boolean isUsbConnected = (data[8] == (byte) 0x01);
					boolean isCharging = (data[9] == (byte) 0x01);

					byte[] voltageBytes = new byte[2];
					System.arraycopy(data, 10, voltageBytes, 0, voltageBytes.length);
					// The two bytes are read big-endian, scaled, rounded and divided by 1000. For
					// example, 0x4335 = 17205 gives 17205 / 47 * 69 / 5 * 3 / 4.096 ≈ 3699.96,
					// rounded to 3700, giving "3.7".
					String batteryLevel = "" + Math.round(Integer.parseInt(ByteUtils.toHexString(voltageBytes), 16) / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0;

					// Byte 12 is appended as one character. Firmware bytes 8 and 3 with suffix 'A'
					// give "8.3.A", while 8 and 2 give "8.2A".
					if (data.length >= 13) {
						String suffix = new String(new byte[] { data[12] });
						// from firmware 8.3 on, the suffix is separated by a dot
						if ((data[6] & 0xFF) > 8 || ((data[6] & 0xFF) == 8 && (data[7] & 0xFF) > 2)) {
							firmwareVersion += "." + suffix;
						} else {
							firmwareVersion += suffix;
						}
					}

					// The key stays empty unless byte 13 exists. When it does, its bits 0x10,
					// 0x04, 0x02 and 0x01 overwrite the NFC and track 3, 2 and 1 values set from
					// byte 1.
					deviceInfoData.put("isSupportedNfc", "");
					if (data.length >= 14) {
						if ((data[13] & 0x10) != 0) { // 支援 NFC
							deviceInfoData.put("isSupportedNfc", "true");
						} else {
							deviceInfoData.put("isSupportedNfc", "false");
						}
						if ((data[13] & 0x04) != 0) { // 支援 磁條 3
							deviceInfoData.put("isSupportedTrack3", "true");
						} else {
							deviceInfoData.put("isSupportedTrack3", "false");
						}
						if ((data[13] & 0x02) != 0) { // 支援 磁條 2
							deviceInfoData.put("isSupportedTrack2", "true");
						} else {
							deviceInfoData.put("isSupportedTrack2", "false");
						}
						if ((data[13] & 0x01) != 0) { // 支援 磁條 1
							deviceInfoData.put("isSupportedTrack1", "true");
						} else {
							deviceInfoData.put("isSupportedTrack1", "false");
						}
					}
					// Bytes 14 to 23, 24 to 33 and 34 to 43 are three 10-byte serial numbers, and
					// 44 to 55 a 12-byte uid, each turned into hex.
					if (data.length >= 56) {
						byte[] pinKsnBytes = new byte[10];
						System.arraycopy(data, 14, pinKsnBytes, 0, pinKsnBytes.length);
						pinKsn = ByteUtils.toHexString(pinKsnBytes);
						byte[] trackKsnBytes = new byte[10];
						System.arraycopy(data, 24, trackKsnBytes, 0, trackKsnBytes.length);
						trackKsn = ByteUtils.toHexString(trackKsnBytes);
						byte[] emvKsnBytes = new byte[10];
						System.arraycopy(data, 34, emvKsnBytes, 0, emvKsnBytes.length);
						emvKsn = ByteUtils.toHexString(emvKsnBytes);
						byte[] uidBytes = new byte[12];
						System.arraycopy(data, 44, uidBytes, 0, uidBytes.length);
						uid = ByteUtils.toHexString(uidBytes);
						// The first four hex characters of trackKsn, then "01", replace the
						// leading "888888" of pinKsn. For example, trackKsn "8003…" and pinKsn
						// "888888AB…" give "800301AB…".
						if (pinKsn.startsWith("888888") && (trackKsn.startsWith("8001") || trackKsn.startsWith("8002") || trackKsn.startsWith("8003") || trackKsn.startsWith("8004") || trackKsn.startsWith("8005") || trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008"))) {
							pinKsn = trackKsn.substring(0, 4) + "01" + pinKsn.substring(6);
						}
					}

					// The percentage is the index of the last table entry strictly below the
					// level; the loop stops at the first entry that is not. A level of 3.7 passes
					// 3.698 at index 42 and stops at 3.702, giving 42.
					if (!hardwareVersion.equals("")) {
						int batteryPercentage = 0;
						double d = Double.parseDouble(batteryLevel);
						for (int i = 0; i < batteryVoltages.length; i++) {
							if (d > batteryVoltages[i]) {
								batteryPercentage = i;
							} else {
								break;
							}
						}
						deviceInfoData.put("batteryPercentage", String.valueOf(batteryPercentage));
					}

					// With 74 bytes or more, bytes 64 to 73 form a 10-byte csn.
					if (data.length >= 74) {
						byte[] csnBytes = new byte[10];
						System.arraycopy(data, 64, csnBytes, 0, csnBytes.length);
						csn = ByteUtils.toHexString(csnBytes);
					}
					// With 75 bytes or more, byte 74 gives a csn length. When the payload is long
					// enough, the bytes from 75 replace the fixed-size csn.
					if (data.length >= 75) {
						byte csnLength = data[74];
						if (data.length >= 75 + csnLength) {
							byte[] csnBytes = new byte[csnLength];
							System.arraycopy(data, 75, csnBytes, 0, csnBytes.length);
							csn = ByteUtils.toHexString(csnBytes);
						}
					}
					deviceInfoData.put("bootloaderVersion", bootloaderVersion);
					deviceInfoData.put("firmwareVersion", firmwareVersion);
					deviceInfoData.put("isUsbConnected", String.valueOf(isUsbConnected));
					deviceInfoData.put("isCharging", String.valueOf(isCharging));
					deviceInfoData.put("batteryLevel", batteryLevel);
					deviceInfoData.put("hardwareVersion", hardwareVersion);
					deviceInfoData.put("pinKsn", pinKsn);
					deviceInfoData.put("trackKsn", trackKsn);
					deviceInfoData.put("emvKsn", emvKsn);
					deviceInfoData.put("uid", uid);
					deviceInfoData.put("csn", csn);
					recordCommand(command);
					// The full table goes to finishWithData only while EmvReader reports no
					// connection; otherwise just postFlagEvent(true) is sent.
					if (!EmvReader.isConnected()) {
						callback.finishWithData(deviceInfoData);
					} else {
						callback.postFlagEvent(true);
					}
				} else if (commandCode == 13) {
					recordCommand(command);
					callback.postRefresh();
				} else if (commandCode == 15) {
					// Returns null until the last packet arrives, so nothing is posted for earlier
					// packets.
					String text = assembleMessage(command);
					if (text != null) {
						// Uppercasing makes the "FF61" prefix check case-insensitive.
						if (text.toUpperCase(Locale.ENGLISH).startsWith("FF61")) {
							byte[] messageBytes = ByteUtils.hexToBytes(text);
							// The LRC covers every byte except the first and the last, and is
							// compared with the last. For FF 61 a b c X, bytes 61 a b c are
							// checked against X.
							byte[] checkedBytes = new byte[messageBytes.length - 2];
							System.arraycopy(messageBytes, 1, checkedBytes, 0, checkedBytes.length);
							if (CrcUtil.computeLrc(checkedBytes) != messageBytes[messageBytes.length - 1]) {
								callback.postErrorCode(ErrorCode.CRC_ERROR);
							} else {
								MessageDecoder decoder = new MessageDecoder(this, ByteUtils.hexToBytes(text));
								Hashtable<String, String> decodedData = decoder.getDecodedData();
								callback.postWarningText(decodedData.get("finalMessage"));
							}
						} else {
							callback.postWarningText(text);
						}
					}
				} else if (commandCode == 21) {
					String text = assembleMessage(command);
					if (text != null) {
						if (text.toUpperCase(Locale.ENGLISH).startsWith("FF61")) {
							byte[] messageBytes = ByteUtils.hexToBytes(text);
							byte[] checkedBytes = new byte[messageBytes.length - 2];
							System.arraycopy(messageBytes, 1, checkedBytes, 0, checkedBytes.length);
							if (CrcUtil.computeLrc(checkedBytes) != messageBytes[messageBytes.length - 1]) {
								callback.postErrorCode(ErrorCode.CRC_ERROR);
							} else {
								MessageDecoder decoder = new MessageDecoder(this, ByteUtils.hexToBytes(text));
								Hashtable<String, String> decodedData = decoder.getDecodedData();
								callback.postBatchData(decodedData.get("finalMessage"));
							}
						} else {
							callback.postBatchData(text);
						}
					}
				} else if (commandCode == 23) {
					String text = assembleMessage(command);
					if (text != null) {
						callback.postTextMessage(text);
					}
				} else if (commandCode == 25) {
					// Code 25 shares the FF61 check but extracts the body itself instead of using
					// MessageDecoder.
					String text = assembleMessage(command);
					if (text != null) {
						if (text.toUpperCase(Locale.ENGLISH).startsWith("FF61")) {
							byte[] messageBytes = ByteUtils.hexToBytes(text);
							byte[] checkedBytes = new byte[messageBytes.length - 2];
							System.arraycopy(messageBytes, 1, checkedBytes, 0, checkedBytes.length);
							if (CrcUtil.computeLrc(checkedBytes) != messageBytes[messageBytes.length - 1]) {
								callback.postErrorCode(ErrorCode.CRC_ERROR);
								return;
							}
							// Bytes 2 and 3 give a big-endian body length, and the body starts at
							// byte 4, which is hex character 8. A length of 0x0003 keeps
							// characters 8 to 13.
							int length = ((messageBytes[2] & 0xFF) << 8) | (messageBytes[3] & 0xFF);
							text = text.substring(8, 8 + (length * 2));
						}
						callback.postStatusText(text);
					}
				} else if (commandCode == 17) {
					// Byte 0 maps to an EmvResult that is posted with an empty table.
					byte[] data = command.getData();
					EmvResult status = null;
					byte d = data[0];
					if (d == (byte) 0x00) {
						status = EmvResult.APPROVED;
					} else if (d == (byte) 0x01) {
						status = EmvResult.TERMINATED;
					} else if (d == (byte) 0x02) {
						status = EmvResult.DECLINED;
					} else if (d == (byte) 0x03) {
						status = EmvResult.CANCEL;
					} else if (d == (byte) 0x04) { // CAPK fail
						status = EmvResult.CAPK_FAIL;
					} else if (d == (byte) 0x05) { // not ICC
						status = EmvResult.NOT_ICC;
					} else if (d == (byte) 0x06) { // card blocked
						status = EmvResult.CARD_BLOCKED;
					} else if (d == (byte) 0x07) { // DEVICE_ERROR
						status = EmvResult.DEVICE_ERROR;
					} else if (d == (byte) 0x08) {
						status = EmvResult.CARD_NOT_SUPPORTED;
					} else if (d == (byte) 0x09) { // MISSING MANDATORY DATA
						status = EmvResult.MISSING_MANDATORY_DATA;
					} else if (d == (byte) 0x0A) { // no EMV apps
						status = EmvResult.NO_EMV_APPS;
					} else if (d == (byte) 0x0B) { // INVALID ICC DATA
						status = EmvResult.INVALID_ICC_DATA;
					} else if (d == (byte) 0x0C) { // CONDITION_NOT_SATISFIED
						status = EmvResult.CONDITION_NOT_SATISFIED;
					} else if (d == (byte) 0x0D) { // APPLICATION_BLOCKED
						status = EmvResult.APPLICATION_BLOCKED;
					} else if (d == (byte) 0x0E) { // INPUT_INVALID
						recordCommand(command);
						callback.postErrorCode(ErrorCode.INPUT_INVALID);
						return;
					} else if (d == (byte) 0x14) { // 拔卡
						status = EmvResult.ICC_CARD_REMOVED;
					} else {
						EmvReader.sendRawCommand(commandCode);
						return;
					}
					Hashtable<String, String> resultData = new Hashtable<String, String>();
					recordCommand(command);
					callback.postResultData(status, resultData);
				} else if (commandCode == 27) {
					String text = assembleMessage(command);
					if (text != null) {
						callback.postAlertText(text);
					}
				} else if (commandCode == 29) {
					String data = ByteUtils.toHexString(command.getData());
					recordCommand(command);
					callback.postDisplayText(data);
				} else if (commandCode == -127) {
					recordCommand(command);
					callback.postClear();
				} else if (commandCode == 33) {
					// Byte 0 maps to a DisplayMessage. Unlisted values, including 0x1C to 0x1E,
					// are recorded but nothing is shown.
					byte d = command.getData()[0];
					DisplayMessage status;
					if (d == (byte) 0x01) {
						status = DisplayMessage.AMOUNT;
					} else if (d == (byte) 0x02) {
						status = DisplayMessage.AMOUNT_OK_OR_NOT;
					} else if (d == (byte) 0x03) {
						status = DisplayMessage.APPROVED;
					} else if (d == (byte) 0x04) {
						status = DisplayMessage.CALL_YOUR_BANK;
					} else if (d == (byte) 0x05) {
						status = DisplayMessage.CANCEL_OR_ENTER;
					} else if (d == (byte) 0x06) {
						status = DisplayMessage.CARD_ERROR;
					} else if (d == (byte) 0x07) {
						status = DisplayMessage.DECLINED;
					} else if (d == (byte) 0x08) {
						status = DisplayMessage.ENTER_AMOUNT;
					} else if (d == (byte) 0x09) {
						status = DisplayMessage.ENTER_PIN;
					} else if (d == (byte) 0x0A) {
						status = DisplayMessage.INCORRECT_PIN;
					} else if (d == (byte) 0x0B) {
						status = DisplayMessage.INSERT_CARD;
					} else if (d == (byte) 0x0C) {
						status = DisplayMessage.NOT_ACCEPTED;
					} else if (d == (byte) 0x0D) {
						status = DisplayMessage.PIN_OK;
					} else if (d == (byte) 0x0E) {
						status = DisplayMessage.PLEASE_WAIT;
					} else if (d == (byte) 0x0F) {
						status = DisplayMessage.PROCESSING_ERROR;
					} else if (d == (byte) 0x10) {
						status = DisplayMessage.REMOVE_CARD;
					} else if (d == (byte) 0x11) {
						status = DisplayMessage.USE_CHIP_READER;
					} else if (d == (byte) 0x12) {
						status = DisplayMessage.USE_MAG_STRIPE;
					} else if (d == (byte) 0x13) {
						status = DisplayMessage.TRY_AGAIN;
					} else if (d == (byte) 0x14) {
						status = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
					} else if (d == (byte) 0x15) {
						status = DisplayMessage.TRANSACTION_TERMINATED;
					} else if (d == (byte) 0x16) {
						status = DisplayMessage.TRY_ANOTHER_INTERFACE;
					} else if (d == (byte) 0x17) {
						status = DisplayMessage.ONLINE_REQUIRED;
					} else if (d == (byte) 0x18) {
						status = DisplayMessage.PROCESSING;
					} else if (d == (byte) 0x19) {
						status = DisplayMessage.WELCOME;
					} else if (d == (byte) 0x1A) {
						status = DisplayMessage.PRESENT_ONLY_ONE_CARD;
					} else if (d == (byte) 0x1B) {
						status = DisplayMessage.CAPK_LOADING_FAILED;
					} else if (d == (byte) 0x1F) {
						status = DisplayMessage.LAST_PIN_TRY;
					} else {
						recordCommand(command);
						return;
					}
					recordCommand(command);
					callback.postPrompt(status);
				} else if (commandCode == 35) {
					recordCommand(command);
					callback.postCancel();
				} else if (commandCode == 37) {
					recordCommand(command);
					callback.postDone();
				} else if (commandCode == 39) {
					// An empty payload reports false. Otherwise the last byte is a checksum over
					// all earlier bytes, with bytes 0 to 9 the mobile info and bytes 10 and 11 a
					// big-endian length.
					byte[] data = command.getData();
					if (data == null || data.length == 0) {
						recordCommand(command);
						callback.postFlagWithTexts(false, "", "", 0);
					} else {
						byte[] d = new byte[data.length - 1];
						System.arraycopy(data, 0, d, 0, d.length);
						if ((data[data.length - 1] & 0xFF) != CrcUtil.computeChecksum(d)) {
							recordCommand(command);
							callback.postErrorCode(ErrorCode.UNKNOWN);
						} else {
							byte[] mobileInfo = new byte[10];
							System.arraycopy(data, 0, mobileInfo, 0, mobileInfo.length);
							int mobileInfoLength = ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);
							// The user id runs from byte 12 up to, but not including, the
							// checksum. A 20-byte payload gives 7 bytes, 12 to 18.
							byte[] userIdData = new byte[data.length - 13];
							System.arraycopy(data, 12, userIdData, 0, userIdData.length);
							recordCommand(command);
							callback.postFlagWithTexts(true, ByteUtils.toHexString(mobileInfo), ByteUtils.toHexString(userIdData), mobileInfoLength);
						}
					}
				} else if (commandCode == 41) {
					byte statusCode = command.getData()[0];
					recordCommand(command);
					if (statusCode == (byte) 0x00) {
						callback.postToggle(true);
					} else {
						callback.postToggle(false);
					}
				} else if (commandCode == 119) {
					// After the checksum test, byte 1 gives the length of the id that starts at
					// byte 2. Byte 0 chooses storeResponse for 0x21, postInfoText for 0x1B, and an
					// error for anything else.
					byte[] data = command.getData();
					if (data == null || data.length == 0) {
						recordCommand(command);
						callback.postInfoText("");
					} else {
						byte[] d = new byte[data.length - 1];
						System.arraycopy(data, 0, d, 0, d.length);
						if ((data[data.length - 1] & 0xFF) != CrcUtil.computeChecksum(d)) {
							recordCommand(command);
							callback.postErrorCode(ErrorCode.UNKNOWN);
						} else {
							byte[] operationID = new byte[data[1] & 0xFF];
							System.arraycopy(data, 2, operationID, 0, operationID.length);
							recordCommand(command);
							if (data[0] == (byte) 0x21) {
								callback.storeResponse(ByteUtils.toHexString(operationID));
							} else if (data[0] == (byte) 0x1B) {
								callback.postInfoText(ByteUtils.toHexString(operationID));
							} else {
								callback.postErrorCode(ErrorCode.UNKNOWN);
							}
						}
					}
				} else if (commandCode == 121) {
					// The callback's cancelRequested flag decides between the text-only and the
					// text-plus-code callbacks in both outcomes below.
					byte[] data = command.getData();

					if (data == null || data.length == 0) {
						recordCommand(command);
						if (this.callback.cancelRequested) {
							callback.postFlagWithText(false, "");
						} else {
							callback.postFlagWithCode(false, "", 0);
						}
					} else {
						// The checksum is tested on the whole reassembled message, not on each
						// packet.
						String text = assembleMessage(command);
						if (text != null) {
							byte[] messageBytes = ByteUtils.hexToBytes(text);
							byte[] d = new byte[messageBytes.length - 1];
							System.arraycopy(messageBytes, 0, d, 0, d.length);
							if ((messageBytes[messageBytes.length - 1] & 0xFF) != CrcUtil.computeChecksum(d)) {
								callback.postErrorCode(ErrorCode.UNKNOWN);
							} else {
								// Bytes 0 and 1 form a big-endian response code, and the body lies
								// between them and the trailing checksum byte.
								int responseCode = ((messageBytes[0] & 0xFF) << 8) | (messageBytes[1] & 0xFF);
								byte[] body = new byte[messageBytes.length - 3];
								System.arraycopy(messageBytes, 2, body, 0, body.length);
								if (this.callback.cancelRequested) {
									callback.postFlagWithText(true, ByteUtils.toHexString(body));
								} else {
									callback.postFlagWithCode(true, ByteUtils.toHexString(body), responseCode);
								}
							}
						}
					}
				} else if (commandCode == 45) {
					byte[] data = command.getData();
					if (data == null || data.length == 0) {
						recordCommand(command);
						callback.postToggleWithText(false, "");
					} else {
						// Non-empty data goes through packet reassembly and is posted only once
						// the last packet has arrived.
						String text = assembleMessage(command);
						if (text != null) {
							callback.postToggleWithText(true, text);
						}
					}
				} else if (commandCode == 55) {
					byte[] payload = command.getData();
					if (payload == null || payload.length == 0) {
						recordCommand(command);
						callback.postToggleWithCode(false, "", 0);
					} else {
						// No checksum is tested here. Bytes 0 and 1 give the response code and the
						// rest is posted as hex.
						int responseCode = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
						byte[] data = new byte[payload.length - 2];
						System.arraycopy(payload, 2, data, 0, data.length);
						recordCommand(command);
						callback.postToggleWithCode(true, ByteUtils.toHexString(data), responseCode);
					}
				} else if (commandCode == 57) {
					// A zero first byte reports true; any other value reports false.
					if (command.getData()[0] == (byte) 0x00) {
						recordCommand(command);
						callback.postStatusFlag(true);
					} else {
						recordCommand(command);
						callback.postStatusFlag(false);
					}
				} else if (commandCode == 65) {
					// Bytes 0 to 9 and 10 to 17 are posted as hex, with the second group first.
					byte[] data = command.getData();
					byte[] checkData = new byte[10];
					System.arraycopy(data, 0, checkData, 0, checkData.length);
					byte[] magicData = new byte[8];
					System.arraycopy(data, 10, magicData, 0, magicData.length);
					recordCommand(command);
					callback.postTextPair(ByteUtils.toHexString(magicData), ByteUtils.toHexString(checkData));
				} else if (commandCode == 67) {
					// A single-byte payload reports a communication error.
					byte[] data = command.getData();
					if (data.length == 1) {
						recordCommand(command);
						callback.postErrorCode(ErrorCode.COMM_ERROR);
					} else {
						byte[] d = new byte[data.length - 1];
						System.arraycopy(data, 0, d, 0, d.length);
						if ((data[data.length - 1] & 0xFF) != CrcUtil.computeChecksum(d)) {
							recordCommand(command);
							callback.postErrorCode(ErrorCode.UNKNOWN);
						} else {
							// The same reassembly as assembleMessage, but the checksum byte of
							// each packet is dropped before bytes 2 onward are appended to the
							// shared buffer.
							byte[] packet = command.getData();
							byte[] withoutChecksum = new byte[packet.length - 1];
							System.arraycopy(packet, 0, withoutChecksum, 0, withoutChecksum.length);
							int packetTotal = withoutChecksum[0] & 0xff;
							int packetNumber = withoutChecksum[1] & 0xff;
							if (packetNumber == 1) {
								buffer.reset();
								packetIndex = 0;
							}
							String text = null;
							// An out-of-order packet triggers sendRawCommand, and text stays null
							// so a ResendTask is also started.
							if (packetIndex + 1 != packetNumber) {
								EmvReader.sendRawCommand(command.getCommandCode());
							} else {
								buffer.write(withoutChecksum, 2, withoutChecksum.length - 2);
								packetIndex++;
								recordCommand(command);
								if (packetNumber == packetTotal) {
									text = ByteUtils.toHexString(buffer.toByteArray());
								}
							}
							// The first 10 bytes (20 hex characters) are split from the rest, and
							// the rest is passed first.
							if (text != null) {
								String magicData = text.substring(0, 20);
								String checkData = text.substring(20);
								callback.postTextPairEvent(checkData, magicData);
							} else {
								// A new thread is started for every packet that does not complete
								// the sequence.
								new Thread(new ResendTask(this)).start();
							}
						}
					}
				} else if (commandCode == 69) {
					byte[] data = command.getData();
					// Null or empty data is posted as an empty string.
					String clearCardData = (data != null && data.length > 0) ? ByteUtils.toHexString(data) : "";
					recordCommand(command);
					callback.postCardMessage(clearCardData);
				} else if (commandCode == 71) {
					// Recorded before decoding. Codes 0 to 3 map to TlvResult values, and any
					// other code posts UNKNOWN.
					byte diagType = command.getData()[0];
					recordCommand(command);
					if (diagType == (byte) 0x00) {
						callback.postNotice(TlvResult.SUCCESS);
					} else if (diagType == (byte) 0x01) {
						callback.postNotice(TlvResult.TAG_NOT_FOUND);
					} else if (diagType == (byte) 0x02) {
						callback.postNotice(TlvResult.LENGTH_INCORRECT);
					} else if (diagType == (byte) 0x03) {
						callback.postNotice(TlvResult.TLV_INCORRECT);
					} else {
						callback.postErrorCode(ErrorCode.UNKNOWN);
					}
				} else if (commandCode == 73) {
					// On result 0, every byte after the result byte is posted as hex TLV data.
					byte result = command.getData()[0];
					if (result == (byte) 0x00) {
						byte[] data = new byte[command.getData().length - 1];
						System.arraycopy(command.getData(), 1, data, 0, data.length);
						String tlv = ByteUtils.toHexString(data);
						recordCommand(command);
						callback.postNoticeWithText(TlvResult.SUCCESS, tlv);
					} else if (result == (byte) 0x01) {
						recordCommand(command);
						callback.postNoticeWithText(TlvResult.TAG_NOT_FOUND, "");
					} else if (result == (byte) 0x02) {
						recordCommand(command);
						callback.postNoticeWithText(TlvResult.TAG_INCORRECT, "");
					} else {
						recordCommand(command);
						callback.postErrorCode(ErrorCode.UNKNOWN);
					}
				} else if (commandCode == 75) {
					// Only switches a flag in ConfigFlags; nothing is recorded or posted.
					if (arraysEqual(command.getData(), ConfigFlags.EXPECTED_RESPONSE)) {
						ConfigFlags.setFeatureEnabled(true);
					} else {
						ConfigFlags.setFeatureEnabled(false);
					}
				} else if (commandCode == 81) {
					// Only the first three bytes are passed on. A shorter payload goes to
					// sendRawCommand, and this branch never records.
					byte[] data = command.getData();
					byte[] d = new byte[3];
					if (data.length >= 3) {
						System.arraycopy(data, 0, d, 0, d.length);
						callback.handleReceivedData(d);
					} else {
						EmvReader.sendRawCommand(commandCode); // data长度不对
					}
				} else if (commandCode == 59) {
					// Empty and one-byte payloads both report NO_RESPONSE.
					byte[] data = command.getData();
					if (data == null || data.length == 0) {
						recordCommand(command);
						callback.postStatusDetail(PowerStatus.NO_RESPONSE, "", 0);
					} else if (data.length == 1) {
						recordCommand(command);
						callback.postStatusDetail(PowerStatus.NO_RESPONSE, "", 0);
					} else {
						// For data {00, 01, 02}, the response code is 1 and the ack is "02",
						// giving NOT_YET_POWER_ON. Any pair other than ack "01" or "02" with code
						// 1 reports SUCCESS with the ack hex.
						int responseCode = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
						byte[] ackData = new byte[data.length - 2];
						System.arraycopy(data, 2, ackData, 0, ackData.length);
						recordCommand(command);
						String ackHex = ByteUtils.toHexString(ackData);
						if (ackHex.equals("01") && responseCode == 0x01) {
							callback.postStatusDetail(PowerStatus.NO_RESPONSE, "", 0);
						} else if (ackHex.equals("02") && responseCode == 0x01) {
							callback.postStatusDetail(PowerStatus.NOT_YET_POWER_ON, "", 0);
						} else {
							callback.postStatusDetail(PowerStatus.SUCCESS, ByteUtils.toHexString(ackData), responseCode);
						}
					}
				} else if (commandCode == 61) {
					// Every outcome here calls postReset, except a checksum mismatch, which posts
					// UNKNOWN. This branch never records.
					byte[] data = command.getData();
					if (data == null || data.length == 0) {
						PowerStatus status = PowerStatus.NO_RESPONSE;
						callback.postReset();
					} else if (data.length == 1) {
						PowerStatus status = PowerStatus.NO_RESPONSE;
						callback.postReset();
					} else {
						byte[] withoutChecksum = new byte[data.length - 1];
						System.arraycopy(data, 0, withoutChecksum, 0, withoutChecksum.length);
						if ((data[data.length - 1] & 0xFF) != CrcUtil.computeChecksum(withoutChecksum)) {
							callback.postErrorCode(ErrorCode.UNKNOWN);
						} else {
							int responseCode = ((withoutChecksum[0] & 0xFF) << 8) | (withoutChecksum[1] & 0xFF);
							byte[] ackData = new byte[withoutChecksum.length - 2];
							System.arraycopy(withoutChecksum, 2, ackData, 0, ackData.length);
							String ackHex = ByteUtils.toHexString(ackData);
							if (ackHex.equals("01") && responseCode == 0x01) {
								PowerStatus status = PowerStatus.NO_RESPONSE;
								callback.postReset();
							} else if (ackHex.equals("02") && responseCode == 0x01) {
								PowerStatus status = PowerStatus.NOT_YET_POWER_ON;
								callback.postReset();
							} else {
								PowerStatus status = PowerStatus.SUCCESS;
								ByteUtils.toHexString(withoutChecksum);
								callback.postReset();
							}
						}
					}
				} else if (commandCode == 43) {
					// Empty data posts a null table. Otherwise bytes 0 to 9, 10 to 19 and 20 to 29
					// are key serial numbers and 30 to 41 the uid, as in code 9 but shifted 14
					// bytes earlier.
					byte[] data = command.getData();
					if (data == null || data.length == 0) {
						Hashtable<String, String> deviceInfoData = null;
						recordCommand(command);
						callback.postTable(deviceInfoData);
					} else {
						Hashtable<String, String> deviceInfoData = new Hashtable<String, String>();
						byte[] deviceBytes = data;
						byte[] pin = new byte[10];
						byte[] track = new byte[10];
						byte[] emv = new byte[10];
						byte[] uid = new byte[12];
						System.arraycopy(deviceBytes, 0, pin, 0, pin.length);
						System.arraycopy(deviceBytes, 10, track, 0, track.length);
						System.arraycopy(deviceBytes, 20, emv, 0, emv.length);
						System.arraycopy(deviceBytes, 30, uid, 0, uid.length);
						String pinKsn = ByteUtils.toHexString(pin);
						String trackKsn = ByteUtils.toHexString(track);
						String emvKsn = ByteUtils.toHexString(emv);
						// Same pinKsn rewrite as for code 9.
						if (pinKsn.startsWith("888888") && (trackKsn.startsWith("8001") || trackKsn.startsWith("8002") || trackKsn.startsWith("8003") || trackKsn.startsWith("8004") || trackKsn.startsWith("8005") || trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008"))) {
							pinKsn = trackKsn.substring(0, 4) + "01" + pinKsn.substring(6);
						}
						String csn = "";

						// The csn rules match code 9, with the fixed csn at bytes 42 to 51 and the
						// length prefix at byte 52.
						if (deviceBytes.length >= 52) {
							byte[] ar = new byte[10];
							System.arraycopy(deviceBytes, 42, ar, 0, ar.length);
							csn = ByteUtils.toHexString(ar);
						}
						if (deviceBytes.length >= 53) {
							byte csnLength = deviceBytes[52];
							if (deviceBytes.length >= 53 + csnLength) {
								byte[] ar = new byte[csnLength];
								System.arraycopy(deviceBytes, 53, ar, 0, ar.length);
								csn = ByteUtils.toHexString(ar);
							}
						}

						deviceInfoData.put("pinKsn", pinKsn);
						deviceInfoData.put("trackKsn", trackKsn);
						deviceInfoData.put("emvKsn", emvKsn);
						deviceInfoData.put("uid", ByteUtils.toHexString(uid));
						deviceInfoData.put("csn", csn);

						recordCommand(command);
						callback.postTable(deviceInfoData);
					}
				} else if (commandCode == 77) {
					// Codes 77, -107 (0x95), -105 (0x97) and -109 (0x93) only reassemble packets
					// and post the hex text.
					String text = assembleMessage(command);
					if (text != null) {
						callback.postBatchData(text);
					}
				} else if (commandCode == -107) {
					String text = assembleMessage(command);
					if (text != null) {
						callback.postWarningText(text);
					}
				} else if (commandCode == -105) {
					String text = assembleMessage(command);
					if (text != null) {
						callback.postWarningText(text);
					}
				} else if (commandCode == -109) {
					String text = assembleMessage(command);
					if (text != null) {
						callback.postBatchData(text);
					}
				} else if (commandCode == 78) {
					// Posted without recording, so a repeat of code 78 is dispatched again.
					callback.postDismissed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				EmvReader.sendRawCommand(commandCode);
			}
		}
	}

	/**
	 * Option texts collected by the code-7 branch. A packet numbered 1 creates this list, so a
	 * later code-7 packet arriving before any first packet would find it null.
	 */
	private ArrayList<String> stringItems;
	/**
	 * 101 ascending thresholds, so the lookup above yields 0 for levels up to 3.397 and 100 for
	 * levels above 4.11.
	 */
	private static final double[] batteryVoltages = new double[] { 3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.83, 3.837, 3.843, 3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.94, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.11 };

	/**
	 * Byte 0 of each packet is the total count and byte 1 the packet number. For a total of 2,
	 * packet 1 returns null and packet 2 returns the hex of both payloads joined.
	 */
	private String assembleMessage(Command command) {
		byte[] data = command.getData();
		int packetTotal = data[0] & 0xff;
		int packetNumber = data[1] & 0xff;
		if (packetNumber == 1) {
			buffer.reset();
			packetIndex = 0;
		}

		String text = null;
		// On a gap, sendRawCommand is called and null is returned without recording, so the
		// buffered packets stay until the next packet numbered 1.
		if (packetIndex + 1 != packetNumber) {
			EmvReader.sendRawCommand(command.getCommandCode());
		} else {
			// Skips the two header bytes. Data shorter than 2 bytes throws and reaches
			// handleResponse's catch.
			buffer.write(data, 2, data.length - 2);
			packetIndex++;
			recordCommand(command);
			if (packetNumber == packetTotal) {
				text = ByteUtils.toHexString(buffer.toByteArray());
			}
		}
		return text;
	}

	/**
	 * Gives 0 before the first record and after reset.
	 */
	protected final byte getLastCommand() {
		return lastCommand;
	}
}
