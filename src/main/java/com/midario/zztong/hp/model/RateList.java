package com.midario.zztong.hp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rates handed to Muiltate in its "rates" extra.
 */
public class RateList implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ArrayList<RateItem> items;

	public RateList(ArrayList<RateItem> items) {
		this.items = items;
	}

	public ArrayList<RateItem> getItems() {
		return items;
	}
}
