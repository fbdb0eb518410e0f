package org.bradero.util;

import java.util.HashMap;

/**
 * The product details that a query gave, by product id.
 */
public class Inventory {

	private final HashMap<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}
}
