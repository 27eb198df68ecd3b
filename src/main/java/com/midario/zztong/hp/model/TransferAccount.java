package com.midario.zztong.hp.model;

import java.io.Serializable;

/**
 * The payee of a super transfer or a repayment: card number, name, and the card's bank.
 */
public class TransferAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accountNo;
	private String name;
	private String bankCode;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Found from the card number; "" when the card's bank is not known. */
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
