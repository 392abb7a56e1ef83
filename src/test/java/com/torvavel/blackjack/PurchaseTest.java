/*
 * Buys the 500-chip pack twice from the purchase screen: first while billing answers unpaid, which
 * must show a toast and leave the 1000 chips as they are, then while it answers paid, which must
 * raise them to 1500.
 */
package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends Hosted {
    @After
    public void tearDown() {
        // answerPaid sets a static flag, so it is put back here or later tests would see paid
        // purchases.
        BillingClient.answerPaid(false);
    }

    @Test
    public void anUnpaidPurchaseChangesNothingAndAPaidOneAddsTheChips() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        home.findViewById(R.id.chip_purchase).performClick();
        PurchaseActivity purchase = Host.next();
        purchase.findViewById(R.id.pack500).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The purchase did not complete", ShadowToast.getTextOfLatestToast());
        assertEquals("1000", detail(home, "PLAYERCOINS"));

        BillingClient.answerPaid(true);
        purchase.findViewById(R.id.pack500).performClick();
        Host.idleUntil(() -> "1500".equals(detail(home, "PLAYERCOINS")));
        assertEquals("1500", detail(home, "PLAYERCOINS"));
    }
}
