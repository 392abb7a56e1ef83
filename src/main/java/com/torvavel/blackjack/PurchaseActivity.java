/*
 * Sells chip packs through Play Billing and credits the bought chips to the stored player row.
 * Each pack button remembers its chip count and launches the billing flow for the SKU "chips_"
 * plus that count; onPurchasesUpdated then adds the remembered count to the stored chips when the
 * result is OK.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    final int[] packButtons = {R.id.pack500, R.id.pack1000, R.id.pack5000};
    /**
     * Matched by index with packButtons: 500, 1000 and 5000 chips.
     */
    final int[] packChips = {500, 1000, 5000};
    ImageView goback;
    BillingClient billingClient;
    /**
     * Set on each tap because onPurchasesUpdated receives no chip count; the last pack tapped is
     * the one credited.
     */
    int purchaseChips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase);
        billingClient = BillingClient.newBuilder(this).setListener(this).build();

        for (int i = 0; i < packButtons.length; i++) {
            final int chips = packChips[i];
            findViewById(packButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseChips = chips;
                    // The SKU is built from the count, for example "chips_1000" for the second
                    // pack.
                    billingClient.launchBillingFlow(PurchaseActivity.this, BillingFlowParams.newBuilder().setSku("chips_" + chips).build());
                }
            });
        }
        goback = findViewById(R.id.purgoback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed purchase, or a null list, shows a message and credits nothing.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            Toast.makeText(getApplicationContext(), "The purchase did not complete", Toast.LENGTH_SHORT).show();
            return;
        }
        String gameID = getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE).getString(getString(R.string.GAMEIDPREF), "");
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        Cursor cursor = dbHelper.GetMyDetailsDB();
        // Without a player row nothing is credited and no message appears.
        if (cursor.moveToFirst()) {
            // For example 120 stored chips and a 500 pack store 620.
            int coins = Integer.parseInt(cursor.getString(cursor.getColumnIndex("PLAYERCOINS"))) + purchaseChips;
            dbHelper.UpdatePlayerDetails("PLAYERCOINS", Integer.toString(coins), gameID);
            Toast.makeText(getApplicationContext(), purchaseChips + " chips added", Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        dbHelper.close();
    }
}
