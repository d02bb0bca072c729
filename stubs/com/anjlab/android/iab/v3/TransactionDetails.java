package com.anjlab.android.iab.v3;

/**
 * Stand-in for an owned purchase.
 */
public class TransactionDetails {

	/**
	 * The library's version also holds the order id, purchase token and purchase time.
	 */
	public final String productId;
	public final PurchaseInfo purchaseInfo;

	public TransactionDetails(String productId, PurchaseInfo purchaseInfo) {
		this.productId = productId;
		this.purchaseInfo = purchaseInfo;
	}
}
