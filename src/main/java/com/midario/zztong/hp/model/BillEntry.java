package com.midario.zztong.hp.model;

import java.io.Serializable;

import b.a.a.c.g;

/**
 * One transfer as the server reports it: after a transfer, and in the bill history. Amounts are in
 * cents; status is 1 done, 0 failed, 2 still processing.
 */
public class BillEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private String transSn;
	private String serialNo;
	private String transTime;
	private int amount;
	private int fee;
	private String cardNoOut;
	private String cardNoIn;
	private String creditCardNo;
	private int status;
	private String resultMessage;
	private String businessInfo;
	private String businessNo;
	private String terminalNo;
	private String acquirerNo;
	private String issuerNo;
	private String cardOrg;
	private String detailUri;

	/** A bill from the server's table; the key of each field is named after it (transSN for transSn). */
	public BillEntry(g table) {
		transSn = (String) table.a("transSN");
		serialNo = (String) table.a("serialNo");
		transTime = (String) table.a("transTime");
		cardNoOut = (String) table.a("cardNoOut");
		cardNoIn = (String) table.a("cardNoIn");
		creditCardNo = (String) table.a("creditCardNo");
		resultMessage = (String) table.a("resultMessage");
		businessInfo = (String) table.a("businessInfo");
		businessNo = (String) table.a("businessNo");
		terminalNo = (String) table.a("terminalNo");
		acquirerNo = (String) table.a("acquirerNo");
		issuerNo = (String) table.a("issuerNo");
		cardOrg = (String) table.a("cardOrg");
		detailUri = (String) table.a("detailUri");
		amount = number(table.a("amount"));
		fee = number(table.a("fee"));
		status = number(table.a("status"));
	}

	/** A count given as a Lua string or number; absent is 0. */
	private static int number(Object value) {
		return value == null ? 0 : (int) Double.parseDouble(String.valueOf(value));
	}

	public String getTransSn() {
		return transSn;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	/** yyyyMMddHHmmss */
	public String getTransTime() {
		return transTime;
	}

	public int getAmount() {
		return amount;
	}

	public int getFee() {
		return fee;
	}

	public String getCardNoOut() {
		return cardNoOut;
	}

	public String getCardNoIn() {
		return cardNoIn;
	}

	public String getCreditCardNo() {
		return creditCardNo;
	}

	public int getStatus() {
		return status;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getBusinessInfo() {
		return businessInfo;
	}

	public String getBusinessNo() {
		return businessNo;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public String getAcquirerNo() {
		return acquirerNo;
	}

	public String getIssuerNo() {
		return issuerNo;
	}

	public String getCardOrg() {
		return cardOrg;
	}

	/** Where the signed receipt's image can be fetched. */
	public String getDetailUri() {
		return detailUri;
	}
}
