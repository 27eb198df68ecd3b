package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the card number read from a track, and a hash of it.
 */
public class AccountInfo {
	private final String acctNo;
	private final String acctHashId;

	AccountInfo(String acctNo, String acctHashId) {
		this.acctNo = acctNo;
		this.acctHashId = acctHashId;
	}

	public String getAcctNo() {
		return acctNo;
	}

	public String getAcctHashId() {
		return acctHashId;
	}
}
