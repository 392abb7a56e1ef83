/*
 * Shows the player's stored stats and achievements from the local database and links to the daily
 * reward and withdrawal screens. onCreate copies the player row into the text views and keeps
 * name, game id and winnings in fields. The withdraw button writes those three into the
 * PersonalDetails preferences, which ProofDetails later reads, before opening PersonalDetails.
 * Back goes to MainActivity.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerDetailsActivity extends AppCompatActivity {
    ImageView goback;
    TextView playerName, playerCoins, bonusCoins, winningCoins, playCount, winCount, dailyReward, withdraw;
    ListView achivementList;
    DBHelper dbHelper;
    /**
     * Start empty so the withdraw button stores empty strings when the database has no player row.
     */
    String username = "", gameid = "", winning = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playerdetails);

        goback = findViewById(R.id.pgoback);
        playerName = findViewById(R.id.pname);
        playerCoins = findViewById(R.id.pcoins);
        bonusCoins = findViewById(R.id.pbonus);
        winningCoins = findViewById(R.id.pwinning);
        playCount = findViewById(R.id.pplaycount);
        winCount = findViewById(R.id.pwincount);
        achivementList = findViewById(R.id.achlist);
        dailyReward = findViewById(R.id.dailyreward);
        withdraw = findViewById(R.id.withdraw);

        dbHelper = new DBHelper(getApplicationContext());
        Cursor cursor = dbHelper.GetMyDetailsDB();
        // Every row is copied in turn, so with more than one row the last one's values are shown
        // and kept.
        while (cursor.moveToNext()) {
            username = cursor.getString(cursor.getColumnIndex("USERNAME"));
            gameid = cursor.getString(cursor.getColumnIndex("GAMEID"));
            winning = cursor.getString(cursor.getColumnIndex("WINNINGCOINS"));
            playerName.setText(username);
            playerCoins.setText("Chips : " + cursor.getString(cursor.getColumnIndex("PLAYERCOINS")));
            bonusCoins.setText("Bonus : " + cursor.getString(cursor.getColumnIndex("BONUSCOINS")));
            winningCoins.setText("Winnings : " + winning);
            playCount.setText("Played : " + cursor.getString(cursor.getColumnIndex("PLAYCOUNT")));
            winCount.setText("Won : " + cursor.getString(cursor.getColumnIndex("WINCOUNT")));
        }
        cursor.close();

        // Each achievement becomes a map keyed by its column name, the form AchivementAdapter
        // receives.
        ArrayList<HashMap<String, String>> achivements = new ArrayList<>();
        Cursor achCursor = dbHelper.GetListOfAchivements();
        while (achCursor.moveToNext()) {
            HashMap<String, String> achivement = new HashMap<>();
            for (String column : new String[]{"ID", "ACHDESCRIPTION", "ACHREWARD", "STATUS"}) {
                achivement.put(column, achCursor.getString(achCursor.getColumnIndex(column)));
            }
            achivements.add(achivement);
        }
        achCursor.close();
        // Closed only after both cursors are read, since both came from this helper.
        dbHelper.close();
        achivementList.setAdapter(new AchivementAdapter(achivements, this));

        dailyReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayerDetailsActivity.this, DailyRewardActivity.class));
            }
        });
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written here so the withdrawal screens can read name, game id and winnings
                // without opening the database.
                SharedPreferences.Editor editor = getSharedPreferences(PersonalDetails.MyPREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putString(PersonalDetails.name, username);
                editor.putString(PersonalDetails.game, gameid);
                editor.putString(PersonalDetails.win, winning);
                // commit writes synchronously, so the values are stored before the next screen
                // reads them.
                editor.commit();
                startActivity(new Intent(PlayerDetailsActivity.this, PersonalDetails.class));
            }
        });
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(PlayerDetailsActivity.this, MainActivity.class));
        finish();
    }
}
