/*
 * Parses the purchase JSON once in the constructor and keeps the raw text for toString.
 */
package com.valdanor.sunpercandy.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it (INAPP_PURCHASE_DATA). */
public class Purchase {
	private final String json;
	private final String sku;
	private final String developerPayload;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		// A missing productId throws JSONException, which IabHelper reports as a bad response. A
		// missing developerPayload gives an empty string.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + json;
	}
}
