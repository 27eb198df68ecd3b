package com.midario.zztong.hp.model;

import b.a.a.c.g;

/**
 * One withdrawal as the server lists it: when it was asked for (yyyyMMddHHmmss), how much (cents)
 * and how it ended (1 paid, 0 refused, 2 still processing).
 */
public class WithdrawRecord {
	private final String applyTime;
	private final int amount;
	private final int status;

	public WithdrawRecord(g table) {
		applyTime = (String) table.a("applyTime");
		amount = (int) Double.parseDouble(String.valueOf(table.a("amount")));
		status = (int) Double.parseDouble(String.valueOf(table.a("status")));
	}

	public String getApplyTime() {
		return applyTime;
	}

	public int getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}
}
