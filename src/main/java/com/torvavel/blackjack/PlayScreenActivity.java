/*
 * Menu that opens an instant match (through the bet screen) or a daily match, and sends the player
 * back to MainActivity.
 */
package com.torvavel.blackjack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class PlayScreenActivity extends AppCompatActivity {
    ImageView goback;
    TextView instantMatch, dailyMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playscreen);

        goback = findViewById(R.id.psgoback);
        instantMatch = findViewById(R.id.instantmatch);
        dailyMatch = findViewById(R.id.dailymatch);
        instantMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayScreenActivity.this, InstantBetActivity.class));
            }
        });
        dailyMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayScreenActivity.this, DailyGameActivity.class));
            }
        });
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the arrow and the system back key behave the
                // same.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen rather than popping the stack, so
        // MainActivity is shown even if it was finished earlier.
        startActivity(new Intent(PlayScreenActivity.this, MainActivity.class));
        finish();
    }
}
