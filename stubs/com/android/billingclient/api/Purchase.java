// Stand-in for Google Play Billing (not served here): only the members the app calls. Every purchase
// answers unpaid; only a test's own call to answerPaid(true) makes it answer paid.
package com.android.billingclient.api;

public class Purchase {
}
