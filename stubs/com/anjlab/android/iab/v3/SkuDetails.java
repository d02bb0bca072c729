package com.anjlab.android.iab.v3;

/**
 * Stand-in for a store listing: a product and its price in the user's currency.
 */
public class SkuDetails {

	public final String productId;
	public final String priceText;

	public SkuDetails(String productId, String priceText) {
		this.productId = productId;
		this.priceText = priceText;
	}
}
