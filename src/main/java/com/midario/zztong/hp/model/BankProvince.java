package com.midario.zztong.hp.model;

import com.midario.framework.DataTable;

/**
 * A province in which a bank has branches.
 */
public class BankProvince {
	private int id;
	private String name;

	/** An entry of zztBankProvinceList's list; null without an id. */
	public static BankProvince fromTable(DataTable table) {
		Object id = table.get("provinceId");
		if (id == null) {
			return null;
		}
		BankProvince province = new BankProvince();
		province.id = (int) Double.parseDouble(String.valueOf(id));
		province.name = (String) table.get("provinceName");
		return province;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
