package ata.core.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product. The localized price comes from the billing service, not from the server.
 */
public class Product {

	public String productId;
	public String localizedPrice;
	public boolean isSubscription;

	public Product(JSONObject json) throws JSONException {
		productId = json.getString("product_id");
		isSubscription = json.optBoolean("is_subscription");
	}
}
