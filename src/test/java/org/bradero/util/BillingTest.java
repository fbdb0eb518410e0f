/*
 * Binds a fake billing service in place of the Play Store. It checks that Omniata.TrackPurchase
 * reports revenue with the price and currency the service gives, read back from the OmniataSDK log
 * lines. An unknown sku is expected to add no revenue line, and an activity whose billing bind is
 * refused gets no purchase details.
 */
package org.bradero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.bradero.d12gp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void purchaseTracksThePriceTheServiceGives() throws Exception {
        IInAppBillingService.Stub billing = new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                ArrayList<String> details = new ArrayList<>();
                // Only gems_small and gems_large get details, each at 1990000 micros in EUR.
                // Response code 0 marks the answer as successful.
                for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
                    if (sku.equals("gems_small") || sku.equals("gems_large"))
                        details.add("{\"productId\":\"" + sku + "\",\"price_amount_micros\":1990000,"
                                + "\"price_currency_code\":\"EUR\"}");
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }
        };
        // Robolectric hands this component and the fake binder to the app's bindService calls.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), billing);
        Robolectric.buildActivity(GameActivity.class).setup();
        // Init finishes on a background thread, so await polls until Omniata reports it is done.
        OmniataInit.await();

        Omniata.TrackPurchase("gems_small");
        // 1990000 micros is 1.99, and the uid is expected to be empty.
        assertEquals(List.of("om_revenue api_key=api-key uid= org=org total=1.99 currency_code=EUR"
                + " {\"purchase_id\":\"gems_small\"}"), revenueLines());
        Omniata.TrackPurchase("gems_unknown");
        // The fake gives no details for gems_unknown, so the count stays at one.
        assertEquals(1, revenueLines().size());

        // Refusing the billing bind action leaves the next activity without a service, so its
        // purchase details come back null.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GameActivity unbound = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Omniata.GetPurchaseDetails(unbound, "gems_small"));
    }

    private static List<String> revenueLines() {
        return ShadowLog.getLogsForTag("OmniataSDK").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("om_revenue")).collect(Collectors.toList());
    }
}
