package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a purchase's signed data: responseData is the purchase as JSON
 * ({"purchaseState": 0 or 1, "developerPayload": "..."}), signature its signature.
 */
public class PurchaseInfo {

	public enum PurchaseState {
		PurchasedSuccessfully, Canceled
	}

	/**
	 * ResponseData here holds only the state and the payload, while the library's version also
	 * carries order, product and purchase-time fields.
	 */
	public static class ResponseData {
		public PurchaseState purchaseState;
		public String developerPayload;
	}

	public final String responseData;
	public final String signature;

	public PurchaseInfo(String responseData, String signature) {
		this.responseData = responseData;
		this.signature = signature;
	}

	public ResponseData parseResponseData() {
		try {
			JSONObject json = new JSONObject(responseData);
			ResponseData data = new ResponseData();
			data.purchaseState = PurchaseState.values()[json.getInt("purchaseState")];
			data.developerPayload = json.optString("developerPayload");
			return data;
		} catch (JSONException e) {
			return null;
		}
	}
}
