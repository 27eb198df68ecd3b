package com.midario.zztong.hp.model;

import com.midario.framework.DataTable;

/**
 * A bank or a sub-bank (branch). The flags ("1" or "0") say which of province, area and sub-bank
 * a card of this bank must name.
 */
public class BankInfo {
	private String code;
	private String name;
	private String provinceFlag = "0";
	private String areaFlag = "0";
	private String subBankFlag = "0";

	/** An entry of zztBankList's list. */
	public static BankInfo fromTable(DataTable table) {
		BankInfo info = new BankInfo();
		info.code = (String) table.get("bankCode");
		info.name = (String) table.get("bankName");
		info.provinceFlag = (String) table.get("provinceFlag");
		info.areaFlag = (String) table.get("areaFlag");
		info.subBankFlag = (String) table.get("subBankFlag");
		return info.code == null ? null : info;
	}

	/** An entry of zztSubBankList's list. */
	public static BankInfo fromSubTable(DataTable table) {
		BankInfo info = new BankInfo();
		info.code = (String) table.get("subBankCode");
		info.name = (String) table.get("subBankName");
		return info.code == null ? null : info;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceFlag() {
		return provinceFlag;
	}

	public String getAreaFlag() {
		return areaFlag;
	}

	public String getSubBankFlag() {
		return subBankFlag;
	}

	@Override
	public String toString() {
		return name;
	}
}
