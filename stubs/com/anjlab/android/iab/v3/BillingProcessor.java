package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's billing service. It answers unpaid: a purchase or a subscription ends
 * as cancelled by the user, and there are no store listings and no owned purchases unless a test
 * puts them with putListing and putOwnedPurchase.
 */
public class BillingProcessor {

	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	private static final Map<String, SkuDetails> LISTINGS = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, TransactionDetails> OWNED = new LinkedHashMap<String, TransactionDetails>();

	private final IBillingHandler handler;
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	/**
	 * Context and licenseKey are ignored here, while the library binds to the store's billing
	 * service before it reports itself initialized.
	 */
	public BillingProcessor(Context context, String licenseKey, final IBillingHandler handler) {
		this.handler = handler;
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				handler.onBillingInitialized();
			}
		});
	}

	/** For tests only. */
	public static synchronized void putListing(SkuDetails listing) {
		LISTINGS.put(listing.productId, listing);
	}

	/** For tests only. */
	public static synchronized void putOwnedPurchase(TransactionDetails purchase) {
		OWNED.put(purchase.productId, purchase);
	}

	/** For tests only. */
	public static synchronized boolean isOwned(String productId) {
		return OWNED.containsKey(productId);
	}

	/** For tests only: back to no listings and no purchases. */
	public static synchronized void clear() {
		LISTINGS.clear();
		OWNED.clear();
	}

	private static synchronized List<SkuDetails> listings(ArrayList<String> productIds) {
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (String productId : productIds) {
			if (LISTINGS.containsKey(productId)) {
				found.add(LISTINGS.get(productId));
			}
		}
		return found;
	}

	public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds) {
		return listings(productIds);
	}

	public List<SkuDetails> getSubscriptionListingDetails(ArrayList<String> productIds) {
		return listings(productIds);
	}

	/**
	 * This shows no store screen and always reports a user cancel, whereas the library opens the
	 * store's purchase flow.
	 */
	public boolean purchase(Activity activity, String productId, String developerPayload) {
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
			}
		});
		return true;
	}

	public boolean subscribe(Activity activity, String productId, String developerPayload) {
		return purchase(activity, productId, developerPayload);
	}

	/**
	 * This queries nothing, unlike the library, which fetches owned purchases from the store.
	 */
	public boolean loadOwnedPurchasesFromGoogle() {
		return true;
	}

	public synchronized List<String> listOwnedProducts() {
		return new ArrayList<String>(OWNED.keySet());
	}

	public synchronized TransactionDetails getPurchaseTransactionDetails(String productId) {
		return OWNED.get(productId);
	}

	public synchronized boolean consumePurchase(String productId) {
		return OWNED.remove(productId) != null;
	}

	/**
	 * This always returns false, unlike the library, which handles the result of its own purchase
	 * request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
