/*
 * Parses one product entry from the billing service's JSON into its id, its price in micros and
 * its currency code. A missing key or malformed text makes the constructor throw JSONException.
 */
package org.bradero.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the JSON text that the billing service gives.
 */
public class SkuDetails {

	private final String mSku;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		// Micros are millionths of the currency unit; for example, 990000 means 0.99.
		mPriceAmountMicros = o.getLong("price_amount_micros");
		mPriceCurrencyCode = o.getString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
