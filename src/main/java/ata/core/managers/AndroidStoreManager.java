/*
 * Links the game server's product catalogue to in-app billing. Product lists come from a remote
 * call and get localized prices from the billing service. Priced lists are cached in memory per
 * product type, and prices are also saved in shared preferences. A purchase keeps a single pending
 * callback until the billing handler reports back, and a successful purchase is confirmed with the
 * server before it is consumed. Owned purchases are confirmed again once billing initializes. A
 * separate path checks the app license and asks the server to verify it, remembering success in
 * preferences.
 */
package ata.core.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ata.core.ATAApplication;
import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.licensing.LicenseChecker;
import ata.core.licensing.LicenseCheckerCallback;
import ata.core.licensing.Policy;
import ata.core.licensing.ResponseData;
import ata.core.models.Product;
import ata.core.task.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseInfo.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.Crashlytics;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndroidStoreManager<T extends Product> extends BaseRemoteManager
		implements StoreManager<T>, BillingProcessor.IBillingHandler {

	// Public

	public static String TAG = "AndroidStoreManager";

	public static final int ATTEMPT_PURCHASE_REQUEST_KEY = 10001;

	// Private

	private static final String GOOGLE_PRICE_CACHE = "AndroidStoreManager.priceCache";

	private Class<T> productClass;
	/**
	 * Product lists keyed by product type (null is a usable key); entries are added only through
	 * CacheCallback and are cleared after a confirmed purchase or by clearProductCache.
	 */
	private Map<Integer, List<T>> productCache =
			new HashMap<Integer, List<T>>();
	/**
	 * True until the first price write in this instance; while it is true, every listing served
	 * from saved prices also schedules a background refresh.
	 */
	private boolean cacheStale = true;
	private BillingProcessor processor;
	/**
	 * Non-null while a purchase is pending; it blocks a second purchase and is cleared when
	 * onProductPurchased or onBillingError takes it.
	 */
	private Callback<JSONObject> purchaseCallback;
	private T storePromo;
	private T vipProduct;
	/**
	 * productId to localized price text, read from preferences once in the constructor; later
	 * fetches write preferences and return their own map without updating this one.
	 */
	private Map<String, String> localizedPriceCache;

	public AndroidStoreManager(Client client, Context context, Class<T> c) {
		super(client);
		productClass = c;
		localizedPriceCache = readPriceCache();
		// Passing this makes the manager the billing handler, so its onBillingInitialized,
		// onProductPurchased and onBillingError receive the processor's events.
		processor = new BillingProcessor(context, null, this);
	}

	@Override
	public void onBillingInitialized() {
		// Runs confirmPurchases on a worker thread right away instead of on the caller's thread.
		ATAApplication.WORKERS.schedule(new Runnable() {
			@Override
			public void run() {
				confirmPurchases();
			}
		}, 0, TimeUnit.SECONDS);
	}

	// Product Listings

	@Override
	public void getProducts(final Integer type, final Callback<List<T>> callback) {
		// On a cache hit the callback is answered at once and the remote refresh still runs, but
		// its result is only cached, not delivered a second time; on a miss the callback waits for
		// the remote result.
		final Boolean cacheHit = productCache.containsKey(type);
		if (cacheHit) {
			try {
				callback.onSuccess(productCache.get(type));
			} catch (FriendlyException e) {
				callback.onFailure(e.makeFailure());
			}
		}
		Bundle b = new Bundle();
		b.putString("package_name", ATAApplication.sharedApplication.getPackageName());
		// A null type sends no product type or event filter.
		if (type != null) {
			b.putInt("product_type", type);
			b.putInt("event_id", type);
		}
		b.putBoolean("has_batch_processing", true);
		client.performRemoteCall("game/android_store/get_products/", b,
				new ModelListCallback(new Callback<ImmutableList<T>>() {
			@Override
			public void onSuccess(ImmutableList<T> result)
					throws FriendlyException {
				applyLocalizedPrices(type, result, cacheHit ? null : callback);
			}

			@Override
			public void onFailure(Failure f) {
				if (!cacheHit) {
					callback.onFailure(f);
				}
			}
		}, productClass));
	}

	// Cached Product Listings

	private void applyLocalizedPrices(Integer type,
			final List<T> result, final Callback<List<T>> callback) {
		// Saved prices are used only when every product has one; the first product without a saved
		// price drops that path and fetches all prices, so the callback then gets only products
		// that appear in the fresh listings.
		for (T p : result) {
			if (localizedPriceCache.containsKey(p.productId)) {
				p.localizedPrice = localizedPriceCache.get(p.productId);
			} else {
				updateLocalizedPrices(result, new CacheCallback(type, callback));
				return;
			}
		}

		// Every price came from the saved map; if no fetch has succeeded yet, refresh them in the
		// background, caching the result without notifying anyone.
		if (cacheStale) {
			updateLocalizedPrices(result, new CacheCallback(type, null));
		}

		if (callback != null) {
			try {
				callback.onSuccess(result);
			} catch (FriendlyException e) {
				if (callback != null) {
					callback.onFailure(e.makeFailure());
				}
			}
		}
	}

	/**
	 * Stores a priced list under its type before forwarding it; a failure is only forwarded and
	 * leaves any existing cache entry in place.
	 */
	private class CacheCallback implements Callback<List<T>> {

		private final Integer type;
		private final Callback<List<T>> callback;

		public CacheCallback(Integer type, Callback<List<T>> callback) {
			this.type = type;
			this.callback = callback;
		}

		@Override
		public void onSuccess(List<T> result) throws FriendlyException {
			productCache.put(type, result);
			if (callback != null) {
				callback.onSuccess(result);
			}
		}

		@Override
		public void onFailure(Failure f) {
			if (callback != null) {
				callback.onFailure(f);
			}
		}

	}

	private void updateLocalizedPrices(List<T> products, Callback<List<T>> callback) {
		List<T> subscriptions = new ArrayList<T>();
		List<T> purchases = new ArrayList<T>();
		for (T p : products) {
			// Subscriptions and one-time products use different billing queries, so the SKUs are
			// split by isSubscription.
			if (p.isSubscription) {
				subscriptions.add(p);
			} else {
				purchases.add(p);
			}
		}
		Function<Product, String> f = new Function<Product, String>() {
            @Override
            public String apply(Product input) {
                return input.productId;
            }
		};
		ArrayList<String> purchaseSkus = new ArrayList<String>(
				Lists.transform(purchases, f));
		ArrayList<String> subscriptionSkus = new ArrayList<String>(
				Lists.transform(subscriptions, f));
		updateLocalizedPrices(products, purchaseSkus, subscriptionSkus, callback);
	}

	private void updateLocalizedPrices(final List<T> products,
			List<String> inAppSkus, List<String> subscriptionSkus,
			final Callback<List<T>> callback) {
		// Store listings are fetched on a worker thread in batches of 20;
		// the callback is invoked on the main thread
		final ArrayList<String> purchaseProductSkus = new ArrayList<String>(inAppSkus);
		final ArrayList<String> subscriptionProductSkus = new ArrayList<String>(subscriptionSkus);
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Lists.partition gives views of at most 20, so 45 SKUs become batches of 20, 20
				// and 5; each batch is copied into an ArrayList for the processor, and a null
				// batch result is skipped so a partial set can still succeed.
				List<List<String>> purchaseSkuBatches = Lists.partition(purchaseProductSkus, 20);
				List<List<String>> subscriptionSkuBatches = Lists.partition(subscriptionProductSkus, 20);
				final List<SkuDetails> listings = new ArrayList<SkuDetails>();
				for (List<String> skuBatch : purchaseSkuBatches) {
					List<SkuDetails> batchResult =
							processor.getPurchaseListingDetails(new ArrayList<String>(skuBatch));
					if (batchResult != null) {
						listings.addAll(batchResult);
					}
				}
				for (List<String> skuBatch : subscriptionSkuBatches) {
					List<SkuDetails> batchResult =
							processor.getSubscriptionListingDetails(new ArrayList<String>(skuBatch));
					if (batchResult != null) {
						listings.addAll(batchResult);
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// No listings at all counts as a failure; otherwise products absent from
						// the fetched listings are left out of the result.
						if (listings.isEmpty()) {
							if (callback != null) {
								callback.onFailure(new Failure("Unable to retrieve store items"));
							}
							return;
						}
						List<T> result = new ArrayList<T>();
						Map<String, String> cache = writePriceCache(listings);
						for (T p : products) {
							String price = cache.get(p.productId);
							if (price != null) {
								p.localizedPrice = price;
								result.add(p);
							}
						}
						if (callback != null) {
							try {
								callback.onSuccess(result);
							} catch (FriendlyException e) {
								callback.onFailure(e.makeFailure());
							}
						}
					}

				});
			}
		});
	}

	/**
	 * Values are cast to String, which is how writePriceCache stores them.
	 */
	private Map<String, String> readPriceCache() {
		SharedPreferences prefs =
				ATAApplication.sharedApplication.getSharedPreferences(GOOGLE_PRICE_CACHE, 0);
		Map<String, String> cache = new HashMap<String, String>();
		Map<String, ?> raw = prefs.getAll();
		for (Map.Entry<String, ?> entry : raw.entrySet()) {
			cache.put(entry.getKey(), (String) entry.getValue());
		}
		return cache;
	}

	private Map<String, String> writePriceCache(List<SkuDetails> listings) {
		Map<String, String> cache = new HashMap<String, String>();
		SharedPreferences prefs =
				ATAApplication.sharedApplication.getSharedPreferences(GOOGLE_PRICE_CACHE, 0);
		Editor editor = prefs.edit();
		for (SkuDetails d : listings) {
			if (d != null) {
				editor.putString(d.productId, d.priceText);
				cache.put(d.productId, d.priceText);
			} else {
				editor.remove(d.productId);
			}
		}
		editor.commit();
		// Marks prices fresh, so applyLocalizedPrices stops scheduling background refreshes.
		cacheStale = false;
		return cache;
	}

	@Override
	public T getCachedPromoProduct() {
		// The promo is returned only once it has a price, taking one from the saved map if needed;
		// otherwise the result is null.
		if (storePromo != null) {
			if (storePromo.localizedPrice != null) {
				return storePromo;
			}
			if (localizedPriceCache.containsKey(storePromo.productId)) {
				storePromo.localizedPrice = localizedPriceCache.get(storePromo.productId);
				return storePromo;
			}
		}
		return null;
	}

	@Override
	public void updateCachedPromoProduct(T product) {
		// Null just clears the promo; a product with no known price starts a fetch with no
		// callback, which sets its localizedPrice when the listing arrives.
		storePromo = product;
		if (storePromo != null && storePromo.localizedPrice == null &&
				!localizedPriceCache.containsKey(storePromo.productId)) {
			updateLocalizedPrices(Collections.singletonList(storePromo), null);
		}
	}

	@Override
	public T getCachedVIPProduct() {
		if (vipProduct != null) {
			if (vipProduct.localizedPrice != null) {
				return vipProduct;
			}
			if (localizedPriceCache.containsKey(vipProduct.productId)) {
				vipProduct.localizedPrice = localizedPriceCache.get(vipProduct.productId);
				return vipProduct;
			}
		}
		return null;
	}

	@Override
	public void updateCachedVIPProduct(T product) {
		// Works like the promo: a fetch fills in the VIP product's price later.
		vipProduct = product;
		if (vipProduct != null && vipProduct.localizedPrice == null &&
				!localizedPriceCache.containsKey(vipProduct.productId)) {
			updateLocalizedPrices(Collections.singletonList(vipProduct), null);
		}
	}

	@Override
	public void clearProductCache() {
	    productCache.clear();
	    updateCachedPromoProduct(null);
	    updateCachedVIPProduct(null);
	}

	// Purchasing Products

	public void purchaseProduct(String productId, Activity activity, Callback<JSONObject> callback) {
		purchaseProduct(productId, activity, callback, false);
	}

	public void subscribeProduct(String productId, Activity activity, Callback<JSONObject> callback) {
		purchaseProduct(productId, activity, callback, true);
	}

	private void purchaseProduct(String productId, Activity activity,
			Callback<JSONObject> callback, boolean subChecked) {
		// A user id is needed to build the payload "userId_<id>" that confirmPurchase checks
		// later; id 42 gives "userId_42".
		if (getUserId() == null) {
			callback.onFailure(new Failure("Unable to connect to Google at this time. Please try again later."));
			return;
		}
		// Only one purchase may be pending; the stored callback is answered later by
		// onProductPurchased or onBillingError.
		if (purchaseCallback != null) {
			callback.onFailure(new Failure("Already waiting on a purchase"));
			return;
		}
		purchaseCallback = callback;
		if (subChecked) {
			if (!processor.subscribe(activity, productId, "userId_" + Integer.toString(getUserId()))) {
				callback.onFailure(new Failure("Unable to connect to Google at this time. Please try again later."));
			}
		} else {
			if (!processor.purchase(activity, productId, "userId_" + Integer.toString(getUserId()))) {
				callback.onFailure(new Failure("Unable to connect to Google at this time. Please try again later."));
			}
		}
	}

	public void confirmPurchase(String data, String sig, String payload, Callback<JSONObject> callback) {
		if (getUserId() == null) {
			return;
		}
		// The first "userId_" token in the colon-separated payload decides: substring(7) strips
		// the prefix, so "userId_42" yields 42. A different id returns without calling the
		// callback. A payload with no such token is accepted.
		String[] strings = payload.split(":");
		for (String s : strings) {
			if (s.startsWith("userId_")) {
				int userId = Integer.parseInt(s.substring(7));
				if (userId != getUserId()) {
					return;
				} else {
					break;
				}
			}
		}
		Bundle b = new Bundle();
		b.putString("package_name", ATAApplication.sharedApplication.getPackageName());
		b.putString("signed_data", data);
		b.putString("signature", sig);
		// An empty signature completes with a null result without contacting the server; otherwise
		// the server confirms the signed data.
		if (sig.equals("")) {
			try {
				callback.onSuccess(null);
			} catch (FriendlyException e) {
				callback.onFailure(new Failure(e.getMessage(), e));
			}
		} else {
			client.performRemoteCall("game/android_store/purchase_product/", b, callback);
		}
	}

	/**
	 * Reloads owned purchases from Google, confirms each successfully purchased one with the
	 * server, and consumes it only after the server succeeds; failures are ignored, so the
	 * purchase stays owned for the next run.
	 */
	private void confirmPurchases() {
		processor.loadOwnedPurchasesFromGoogle();
		for (String productId : processor.listOwnedProducts()) {
			final TransactionDetails details = processor.getPurchaseTransactionDetails(productId);
			final PurchaseInfo info = details.purchaseInfo;
			PurchaseInfo.ResponseData responseData = info.parseResponseData();
			if (responseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
				confirmPurchase(info.responseData, info.signature, responseData.developerPayload,
						new Callback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject result)
							throws FriendlyException {
						processor.consumePurchase(details.productId);
					}

					@Override
					public void onFailure(Failure f) {
					}
				});
			}
		}
	}

	@Override
	public void onProductPurchased(String productId, final TransactionDetails details) {
        // The pending callback is taken and cleared first, so a new purchase can start while
        // confirmation is still in flight.
        final Callback<JSONObject> callback = purchaseCallback;
        purchaseCallback = null;
		final PurchaseInfo info = details.purchaseInfo;
		PurchaseInfo.ResponseData responseData = info.parseResponseData();
		PurchaseState state = responseData.purchaseState;
		if (state == PurchaseState.PurchasedSuccessfully) {
			confirmPurchase(info.responseData, info.signature, responseData.developerPayload,
					new Callback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject result)
						throws FriendlyException {
					// After the server confirms, the product lists are dropped and the purchase is
					// consumed before success is reported.
					productCache.clear();
					processor.consumePurchase(details.productId);
					callback.onSuccess(result);
				}
				@Override
				public void onFailure(Failure failure) {
					callback.onFailure(failure);
				}
			});
		} else if (state == PurchaseState.Canceled) {
			// A cancelled purchase is reported as a success with a null result, not as a failure.
			try {
				callback.onSuccess(null);
			} catch (FriendlyException e1) {
				Failure f = e1.makeFailure();
				callback.onFailure(f);
			}
		} else {
			callback.onFailure(new Failure("Unable to complete purchase"));
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {

	}

	@Override
	public void onBillingError(int reason, Throwable error) {
		// A billing error with a purchase pending is also reported as a success with null, like a
		// cancel; every error is logged to Crashlytics.
		if (purchaseCallback != null) {
		    Callback<JSONObject> callback = purchaseCallback;
            purchaseCallback = null;
		    try {
				callback.onSuccess(null);
			} catch (FriendlyException e) {
				Failure f = new Failure(e.friendlyMessage, e);
	            callback.onFailure(f);
			}
		}
		Crashlytics.logException(new Exception("Billing Error: " + reason, error));
	}

	// Verify License

	public static final String ANDROID_STORE_MANAGER_PREFS = "android_store_manager_prefs";
	public static final String VERIFY_LICENSE_PREF_KEY = "verify_license";
	private void verifyApp(String signed, String signature,
			final SharedPreferences prefs, final Callback<Boolean> callback) {
		// Null inputs become empty strings; the license-denied path sends both as empty.
		signed = (signed == null) ? "" : signed;
		signature = (signature == null) ? "" : signature;
		Bundle params = new Bundle();
		params.putString("package_name", ATAApplication.sharedApplication.getPackageName());
		params.putString("signed_data", signed);
		params.putString("signature", signature);
		client.performRemoteCall("game/android_store/verify_app/", params, new Callback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) throws FriendlyException {
				try {
					callback.onSuccess(response.getBoolean("boolean"));
					// The flag is saved after any response that has the boolean, true or false,
					// once the callback returns normally, so later verifyLicense calls return at
					// once.
					prefs.edit().putBoolean(VERIFY_LICENSE_PREF_KEY, true).commit();
				} catch (JSONException e) {
					callback.onFailure(new Failure(e.getMessage()));
				}
			}
			@Override
			public void onFailure(Failure f) {
				callback.onFailure(f);
			}
		});
	}

	@Override
	public void verifyLicense(Context context, String publicKey, final Callback<Boolean> callback) {
		final SharedPreferences prefs = context.getSharedPreferences(ANDROID_STORE_MANAGER_PREFS, 0);
		// Once verified, it returns without invoking the callback.
		if (prefs.getBoolean(VERIFY_LICENSE_PREF_KEY, false)) return;
		Policy policy = new Policy() {
			@Override
			public void processServerResponse(int reason, ResponseData data) {
				// A response with data sends its signed data and signature to the server for
				// verification; null data does nothing.
				if (data == null) {
					return;
				}
				verifyApp(data.signedData, data.signature, prefs, callback);
			}

			@Override
			public boolean allowAccess() {
				return false;
			}
		};
		LicenseChecker checker = new LicenseChecker(context, policy, publicKey);
		checker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void applicationError(int errorCode) {
			}

			@Override
			public void dontAllow(int reason) {
				// A denial is still sent to the server, with empty signed data and signature;
				// allow and applicationError do nothing.
				verifyApp(null, null, prefs, callback);
			}

			@Override
			public void allow(int reason) {

			}
		});
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding activity results lets the billing processor finish a purchase begun by
		// purchaseProduct and then report through onProductPurchased.
		processor.handleActivityResult(requestCode, resultCode, data);
	}

}
