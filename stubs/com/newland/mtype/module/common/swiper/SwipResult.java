package com.newland.mtype.module.common.swiper;

/**
 * Stand-in for the vendor's Newland reader SDK (com.newland.*), with only the members the app calls;
 * the result of a track read.
 */
public class SwipResult {
	private final SwipResultType type;
	private byte[] secondTrackData;
	private AccountInfo account;
	private String serviceCode;

	public SwipResult(SwipResultType type) {
		this.type = type;
	}

	SwipResult(byte[] secondTrackData, AccountInfo account, String serviceCode) {
		this(SwipResultType.SUCCESS);
		this.secondTrackData = secondTrackData;
		this.account = account;
		this.serviceCode = serviceCode;
	}

	public SwipResultType getRsltType() {
		return type;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public AccountInfo getAccount() {
		return account;
	}

	public String getServiceCode() {
		return serviceCode;
	}
}
