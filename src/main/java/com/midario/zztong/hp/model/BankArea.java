package com.midario.zztong.hp.model;

import com.midario.framework.DataTable;

/**
 * An area (city) of a province.
 */
public class BankArea {
	private int id;
	private String name;

	/** An entry of zztBankAreaList's list; null without an id. */
	public static BankArea fromTable(DataTable table) {
		Object id = table.get("areaId");
		if (id == null) {
			return null;
		}
		BankArea area = new BankArea();
		area.id = (int) Double.parseDouble(String.valueOf(id));
		area.name = (String) table.get("areaName");
		return area;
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
