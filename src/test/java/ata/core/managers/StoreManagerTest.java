/*
 * Robolectric tests for the store manager of a logged-in casino app, with listings and owned
 * purchases set through static BillingProcessor calls. setUp logs in through TestSupport and
 * reuses the app's own androidStoreManager, so product fetches, purchases and licence checks use
 * the session and server of that login. Asynchronous answers land in TestSupport.Result objects
 * that the tests poll with waitFor. tearDown clears BillingProcessor after every test because the
 * listings and purchases put there are static and would otherwise carry into the next test.
 */
package ata.core.managers;

import static ata.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;

import ata.TestSupport;
import ata.TestSupport.Result;
import ata.core.models.Product;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.managers.CasinoStoreManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {

	private CasinoApplication core;
	private AndroidStoreManager<Product> store;

	/**
	 * core.androidStoreManager is assigned to a field typed with Product, hence the unchecked
	 * suppression.
	 */
	@SuppressWarnings("unchecked")
	@Before
	public void setUp() throws Exception {
		core = TestSupport.login();
		store = core.androidStoreManager;
	}

	@After
	public void tearDown() {
		BillingProcessor.clear();
	}

	/**
	 * Asks for products with 1 as the first argument and blocks until the callback has answered,
	 * whether with a value or a failure, so callers can read either one.
	 */
	private Result<List<Product>> products(AndroidStoreManager<Product> store) {
		Result<List<Product>> result = new Result<List<Product>>();
		store.getProducts(1, result);
		waitFor(result::done);
		return result;
	}

	@Test
	public void productsGetStorePricesAndAreCached() {
		// Before any SKU is listed, the fetch fails with this message rather than answering with
		// an empty list.
		assertEquals("Unable to retrieve store items", products(store).failure.friendlyMessage);

		BillingProcessor.putListing(new SkuDetails("chips_small", "$0.99"));
		Result<List<Product>> fetched = products(store);
		// Only products the store lists are offered.
		assertEquals(1, fetched.value.size());
		assertEquals("$0.99", fetched.value.get(0).localizedPrice);

		// A cached list is answered at once.
		Result<List<Product>> cached = new Result<List<Product>>();
		// Not awaited: the cached list must be delivered inside getProducts itself, or
		// cached.value would still be null on the next line.
		store.getProducts(1, cached);
		assertEquals(fetched.value, cached.value);

		// Prices are kept across starts: a new store manager knows them before the store answers.
		BillingProcessor.clear();
		// After clear, billing lists nothing, so the price this new manager reports can only come
		// from what updateCachedPromoProduct kept.
		CasinoStoreManager next = new CasinoStoreManager(core.sessionClient, core);
		next.updateCachedPromoProduct(fetched.value.get(0));
		assertEquals("$0.99", next.getCachedPromoProduct().localizedPrice);
	}

	@Test
	public void purchaseIsAnsweredUnpaidAndOwnedPurchasesAreConfirmed() throws Exception {
		Result<JSONObject> purchase = new Result<JSONObject>();
		// Purchasing needs a live Activity; the callback reports neither a failure nor a value.
		store.purchaseProduct("chips_small", Robolectric.setupActivity(Activity.class), purchase);
		waitFor(purchase::done);
		assertNull(purchase.failure);
		assertNull(purchase.value);

		// The developerPayload ties the purchase to the logged-in user, for example userId_7 for
		// user 7, and is embedded in the purchase JSON.
		String payload = "userId_" + core.currentUser.id;
		BillingProcessor.putOwnedPurchase(new TransactionDetails("chips_large", new PurchaseInfo(
				"{\"productId\": \"chips_large\", \"purchaseState\": 0, \"developerPayload\": \"" + payload + "\"}", "sig")));
		// Billing starts with the store manager; the server credits the purchase, then it is consumed.
		new CasinoStoreManager(core.sessionClient, core);
		// Consumption is the last step, so once chips_large is no longer owned, the server has
		// already credited it.
		waitFor(() -> !BillingProcessor.isOwned("chips_large"));
		// Restart and log in again so the balance is reloaded from the server: the 25000 starting
		// points plus 60000 for chips_large.
		core.restart();
		TestSupport.login();
		assertEquals(25000 + 60000, core.currentUser.bankAccount.points);
	}

	@Test
	public void licenceCheckEndsInTheServersAnswerOnce() {
		// The login ran the check already; once the server has answered it is not asked again.
		SharedPreferences prefs = core.getSharedPreferences(AndroidStoreManager.ANDROID_STORE_MANAGER_PREFS, 0);
		waitFor(() -> prefs.getBoolean(AndroidStoreManager.VERIFY_LICENSE_PREF_KEY, false));
		// Clearing the prefs drops the flag, so the next verifyLicense call asks the server again.
		prefs.edit().clear().commit();

		Result<Boolean> verified = new Result<Boolean>();
		store.verifyLicense(core, null, verified);
		waitFor(verified::done);
		// The server answers false here, and that answer sets the flag that holds back any further
		// check.
		assertFalse(verified.value);

		Result<Boolean> again = new Result<Boolean>();
		store.verifyLicense(core, null, again);
		// Given the time the first check took, a second one would have answered by now.
		long end = System.currentTimeMillis() + 1000;
		// Polls for at most one second and ends early only if the second check does answer.
		waitFor(() -> again.done() || System.currentTimeMillis() > end);
		assertFalse(again.done());
	}
}
