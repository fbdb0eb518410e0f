/*
 * Connects to the Play Store's in-app billing service and asks it for product details. The
 * constructor starts an asynchronous bind, and the ServiceConnection callbacks set and clear
 * mService. Because of this, queryInventory throws until the connection arrives and again after a
 * disconnect. A query sends all the given ids in one getSkuDetails call and adds each returned
 * JSON entry to a new Inventory.
 */
package org.bradero.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the Play Store's billing service and asks it for the details of products.
 */
public class IabHelper {

	/**
	 * Version 3 of the billing interface is passed to every service call.
	 */
	private static final int API_VERSION = 3;

	private final Context mContext;
	private IInAppBillingService mService;

	public IabHelper(Context context) {
		// The binding uses the application context, not the context that was passed in.
		mContext = context.getApplicationContext();
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit. Android 5 and later reject bindService with an
		// implicit intent.
		serviceIntent.setPackage("com.android.vending");
		mContext.bindService(serviceIntent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Throws IabException with no service bound, or when the service answers other than 0.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (mService == null)
			throw new IabException("Billing service unavailable");
		Inventory inventory = new Inventory();
		// With querySkuDetails false, the result is an empty inventory and the service is not
		// called, though a missing service still throws first.
		if (!querySkuDetails)
			return inventory;
		Bundle query = new Bundle();
		// putStringArrayList needs an ArrayList, so the ids are copied into one.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
		try {
			// "inapp" limits the query to one-time products, not subscriptions.
			Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), "inapp", query);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response != 0)
				throw new IabException("getSkuDetails response " + response);
			// Each entry of DETAILS_LIST is one product's JSON text.
			for (String json : skuDetails.getStringArrayList("DETAILS_LIST"))
				inventory.addSkuDetails(new SkuDetails(json));
		} catch (RemoteException | JSONException e) {
			// Remote failures and bad JSON both become IabException, and any partly filled
			// inventory is dropped.
			throw new IabException("getSkuDetails failed: " + e);
		}
		return inventory;
	}
}
