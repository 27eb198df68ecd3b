package com.midario.framework.cup;

/**
 * Builds the balance enquiry sent to the bank's CUP service: the time, the card fields the reader
 * encrypted, the reader's id, and the MAC the reader computed over them.
 */
public class ZZTongDataBuilder {

	public static String build(String transTime, String account, String pin, String track2, String csn,
			String dynamicKeyData, String mac) {
		return "<cupMobile><transaction type=\"balanceInquiry\"><transTime>" + transTime + "</transTime><account>"
				+ account + "</account><pin>" + pin + "</pin><track2>" + track2 + "</track2><csn>" + csn
				+ "</csn><dynamicKeyData>" + dynamicKeyData + "</dynamicKeyData></transaction><mac>" + mac
				+ "</mac></cupMobile>";
	}
}
