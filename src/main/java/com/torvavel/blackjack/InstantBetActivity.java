/*
 * Lets the player pick a bet of 10, 50 or 100 chips, checks it against the chips stored in the
 * local database, deducts it there and opens InstantTossActivity with the bet.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class InstantBetActivity extends AppCompatActivity {
    /**
     * Matched by index with betAmounts: the first button bets 10, the second 50, the third 100.
     */
    final int[] betButtons = {R.id.bet10, R.id.bet50, R.id.bet100};
    final int[] betAmounts = {10, 50, 100};
    TextView betCoins;
    String gameID;
    int playerCoins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instantbet);
        betCoins = findViewById(R.id.betcoins);
        gameID = getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE).getString(getString(R.string.GAMEIDPREF), "");

        DBHelper dbHelper = new DBHelper(getApplicationContext());
        Cursor cursor = dbHelper.GetMyDetailsDB();
        if (cursor.moveToFirst()) {
            // Only the first row is read; without a row playerCoins stays 0 and every bet is
            // refused.
            playerCoins = Integer.parseInt(cursor.getString(cursor.getColumnIndex("PLAYERCOINS")));
        }
        cursor.close();
        dbHelper.close();
        betCoins.setText("Chips : " + playerCoins);

        for (int i = 0; i < betButtons.length; i++) {
            final int bet = betAmounts[i];
            findViewById(betButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaceBet(bet);
                }
            });
        }
    }

    private void PlaceBet(int bet) {
        // With 40 chips a bet of 50 is refused, while a bet of 10 stores 30 and continues.
        if (bet > playerCoins) {
            Toast.makeText(getApplicationContext(), "Not enough chips for this bet", Toast.LENGTH_SHORT).show();
            return;
        }
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        // The chips are taken here, before the match request is sent from the next screen.
        dbHelper.UpdatePlayerDetails("PLAYERCOINS", Integer.toString(playerCoins - bet), gameID);
        dbHelper.close();
        Intent intent = new Intent(InstantBetActivity.this, InstantTossActivity.class);
        // Passed as a string because InstantTossActivity reads it with getStringExtra and posts it
        // unchanged.
        intent.putExtra("bet", Integer.toString(bet));
        startActivity(intent);
        finish();
    }
}
