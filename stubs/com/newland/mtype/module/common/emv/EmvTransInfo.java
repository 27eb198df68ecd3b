package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ReaderCrypto;
import standin.SimulatedCard;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the data of a chip-card transaction: the card's number and sequence number, the amounts, and a
 * cryptogram the card computes over the amount, date, counter and the terminal's random number.
 */
public class EmvTransInfo {
	private static int counter;

	private final String cardNo;
	private final String amount;
	private final String date;
	private final byte[] atc;
	private final byte[] unpredictable = new byte[4];
	private final byte[] cryptogram;

	EmvTransInfo(String track2, BigDecimal amountValue) {
		cardNo = SimulatedCard.pan(track2);
		amount = String.valueOf(amountValue == null ? 0 : amountValue.longValue());
		date = new SimpleDateFormat("yyMMdd").format(new Date());
		synchronized (EmvTransInfo.class) {
			counter++;
			atc = new byte[] { (byte) (counter >> 8), (byte) counter };
		}
		new SecureRandom().nextBytes(unpredictable);
		String data = amount + date + ReaderCrypto.hex(atc) + ReaderCrypto.hex(unpredictable);
		cryptogram = ReaderCrypto.mac(ReaderCrypto.workingKey("card:" + cardNo, date), data.getBytes());
	}

	public byte[] getApplicationInterchangeProfile() {
		return new byte[] { 0x7C, 0x00 };
	}

	public byte[] getAppTransactionCounter() {
		return atc;
	}

	public byte[] getAppCryptogram() {
		return cryptogram;
	}

	/** 0x80: the card asks to go online. */
	public byte getCryptogramInformationData() {
		return (byte) 0x80;
	}

	public byte[] getTerminal_capabilities() {
		return new byte[] { (byte) 0xE0, (byte) 0xE1, (byte) 0xC8 };
	}

	public byte[] getTerminalVerificationResults() {
		return new byte[5];
	}

	public byte[] getUnpredictableNumber() {
		return unpredictable;
	}

	public String getAmountAuthorisedNumeric() {
		return amount;
	}

	public String getAmountOtherNumeric() {
		return "0";
	}

	public String getTerminalCountryCode() {
		return "0156";
	}

	public String getTransactionCurrencyCode() {
		return "0156";
	}

	public String getTransactionDate() {
		return date;
	}

	public Integer getTransactionType() {
		return Integer.valueOf(0);
	}

	public byte[] getIssuerApplicationData() {
		return new byte[] { 0x07, 0x01, 0x01, 0x03, (byte) 0xA0, 0x00, 0x00 };
	}

	public String getCardSequenceNumber() {
		return "1";
	}

	public String getCardNo() {
		return cardNo;
	}

	/** No PIN was typed during the chip transaction. */
	public byte[] getOnLinePin() {
		return null;
	}
}
