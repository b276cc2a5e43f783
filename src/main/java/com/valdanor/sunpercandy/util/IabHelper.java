/*
 * Turns the result of a Google Play purchase request into a response code and a parsed Purchase,
 * and hands both to the listener given at construction. A parsed purchase is kept in the inventory
 * by sku. consumeAsync succeeds only for a purchase kept this way, so a result must be handled
 * before its purchase can be consumed.
 */
package com.valdanor.sunpercandy.util;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

/** Takes Google Play's purchase results and consumes the purchases it delivered. */
public class IabHelper {
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final int requestCode;
	private final OnIabPurchaseFinishedListener purchaseListener;
	private final Inventory inventory = new Inventory();

	public IabHelper(int requestCode, OnIabPurchaseFinishedListener purchaseListener) {
		this.requestCode = requestCode;
		this.purchaseListener = purchaseListener;
	}

	/** False for another request's result; else hands the purchase result to the listener and returns true. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return false;
		}
		// Missing data counts as a bad response, while a missing RESPONSE_CODE extra counts as OK
		// (0).
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		Purchase purchase = null;
		// Example: RESULT_CANCELED with code 0 becomes -1005. RESULT_OK with code 0 but no
		// purchase JSON becomes -1002. A nonzero code such as 7 passes through unchanged with a
		// null purchase.
		if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			response = IABHELPER_USER_CANCELLED;
		} else if (response == BILLING_RESPONSE_RESULT_OK && json == null) {
			response = IABHELPER_BAD_RESPONSE;
		} else if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(json);
				// A later purchase of the same sku replaces the stored one.
				inventory.purchases.put(purchase.getSku(), purchase);
			} catch (JSONException e) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		// The message reads Success only when a purchase was parsed, and the listener gets a null
		// purchase on every failure.
		purchaseListener.onIabPurchaseFinished(new IabResult(response, purchase != null ? "Success"
				: "Purchase failed"), purchase);
		return true;
	}

	/** Drops an owned purchase and reports success; a purchase not owned reports a failure. */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// Runs synchronously despite the name: the listener is called before this returns.
		// Removing the entry means a second consume of the same sku reports ITEM_NOT_OWNED (8).
		boolean owned = inventory.purchases.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku()));
	}
}
