package com.midario.zztong.hp.model;

import com.midario.framework.DataTable;

/**
 * One withdrawal as the server lists it: when it was asked for (yyyyMMddHHmmss), how much was asked
 * for and how much was paid (cents), and how it ended (1 paid, 0 refused, 2 still processing).
 */
public class WithdrawRecord {
	private final String applyTime;
	private final int applyAmount;
	private final int amount;
	private final int status;

	public WithdrawRecord(DataTable table) {
		applyTime = (String) table.get("applyTime");
		applyAmount = (int) Double.parseDouble(String.valueOf(table.get("applyAmount")));
		amount = (int) Double.parseDouble(String.valueOf(table.get("amount")));
		status = (int) Double.parseDouble(String.valueOf(table.get("status")));
	}

	public String getApplyTime() {
		return applyTime;
	}

	public int getApplyAmount() {
		return applyAmount;
	}

	public int getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}
}
