package com.midario.zztong.hp.model;

import java.io.Serializable;

import com.midario.framework.DataTable;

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
	public BillEntry(DataTable table) {
		transSn = (String) table.get("transSN");
		serialNo = (String) table.get("serialNo");
		transTime = (String) table.get("transTime");
		cardNoOut = (String) table.get("cardNoOut");
		cardNoIn = (String) table.get("cardNoIn");
		creditCardNo = (String) table.get("creditCardNo");
		resultMessage = (String) table.get("resultMessage");
		businessInfo = (String) table.get("businessInfo");
		businessNo = (String) table.get("businessNo");
		terminalNo = (String) table.get("terminalNo");
		acquirerNo = (String) table.get("acquirerNo");
		issuerNo = (String) table.get("issuerNo");
		cardOrg = (String) table.get("cardOrg");
		detailUri = (String) table.get("detailUri");
		amount = number(table.get("amount"));
		fee = number(table.get("fee"));
		status = number(table.get("status"));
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
