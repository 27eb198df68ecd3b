package com.midario.zztong.hp.model;

import java.io.Serializable;

/**
 * One rate offered on the rate screen (Muiltate): its name and whether it is checked at first.
 */
public class RateItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";
	private boolean isDefault;

	public RateItem() {
	}

	public RateItem(String name, boolean isDefault) {
		this.name = name;
		this.isDefault = isDefault;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
