package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() throws IOException {
        Host.start();
    }

    @After
    public void tearDown() {
        BillingClient.answerPaid(false);
        Host.stop();
    }

    @Test
    public void anUnpaidPurchaseChangesNothingAndAPaidOneAddsTheChips() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        home.findViewById(R.id.chip_purchase).performClick();
        PurchaseActivity purchase = Host.next();
        purchase.findViewById(R.id.pack500).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The purchase did not complete", ShadowToast.getTextOfLatestToast());
        assertEquals("1000", ProfileTest.detail(home, "PLAYERCOINS"));

        BillingClient.answerPaid(true);
        purchase.findViewById(R.id.pack500).performClick();
        Host.idleUntil(() -> "1500".equals(ProfileTest.detail(home, "PLAYERCOINS")));
        assertEquals("1500", ProfileTest.detail(home, "PLAYERCOINS"));
    }
}
