package com.valdanor.sunpercandy.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned and not yet consumed, by sku. */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
