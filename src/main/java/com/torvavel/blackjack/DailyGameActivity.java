/*
 * Runs one of the seven sets of a daily match. onCreate reads the stored game id, plus the set and
 * match passed in the intent, then posts to the match URL. The reply gives the match id, fills the
 * card row for this player, starts the server check through GameBackGroundThread, and only then
 * enables continue. Continue passes the next set number on to DailyLoadingNextActivity; on set 7
 * it instead posts to the result URL and shows the whole match in a dialog. onStop cancels the
 * check timer.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Plays one set of a daily match: set 1 of a new match, or the set "currentActive" of the match
 * "matchNumber" that DailyLoadingNextActivity hands on. After set 7, continue shows the match result.
 */
public class DailyGameActivity extends AppCompatActivity {
    /**
     * Static so it outlives this screen; only set 1 creates and starts the looping track, and
     * later sets leave it as it is.
     */
    public static MediaPlayer mp;
    /**
     * Keys every result row must carry; ResultList throws JSONException on any missing one, which
     * ends in the parse-error toast.
     */
    static final String[] RESULT_KEYS = {"playid", "playername", "set1", "set2", "set3", "set4", "set5", "set6", "set7", "winner", "winamount"};
    TextView setNumber, cardCount, cont;
    LinearLayout cards;
    String matchID, gameID;
    int currentSet;
    RequestQueue dailyQueue;
    /**
     * Taken from GameBackGroundThread after a match reply so onStop can cancel it; stays null
     * until then.
     */
    Timer pollTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dailygame);
        setNumber = findViewById(R.id.dailyset);
        cardCount = findViewById(R.id.dailycount);
        cards = findViewById(R.id.dailycards);
        cont = findViewById(R.id.dailycont);
        // Stays off until the set has loaded, so continue cannot move on before matchID holds the
        // server's match id.
        cont.setEnabled(false);

        gameID = getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE).getString(getString(R.string.GAMEIDPREF), "");
        // An absent extra means a new match: matchID stays empty and the first reply supplies it.
        matchID = getIntent().getStringExtra("matchNumber") == null ? "" : getIntent().getStringExtra("matchNumber");
        // Set 1 when there is no extra; otherwise the extra must be a decimal number or parseInt
        // throws. For example "3" gives set 3, and continue later passes "4".
        currentSet = getIntent().getStringExtra("currentActive") == null ? 1 : Integer.parseInt(getIntent().getStringExtra("currentActive"));
        if (currentSet == 1) {
            mp = MediaPlayer.create(this, R.raw.background);
            mp.setLooping(true);
            mp.start();
        }
        dailyQueue = Volley.newRequestQueue(getApplicationContext());
        setNumber.setText("Set " + currentSet + " of 7");
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSet < 7) {
                    Intent intent = new Intent(DailyGameActivity.this, DailyLoadingNextActivity.class);
                    intent.putExtra("matchNumber", matchID);
                    intent.putExtra("currentActive", Integer.toString(currentSet + 1));
                    startActivity(intent);
                    finish();
                } else {
                    // Disabled first so a second tap cannot send a second result request while the
                    // first is pending.
                    cont.setEnabled(false);
                    Post(getString(R.string.DailyResultURL));
                }
            }
        });
        Post(getString(R.string.DailyMatchURL));
    }

    private void Post(final String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DailyMatch", "Response: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray result = jsonObject.getJSONArray("Result");
                    // The url this request was made with picks the branch: the result URL opens
                    // the dialog and skips the set handling below.
                    if (url.equals(getString(R.string.DailyResultURL))) {
                        new DailyMatchResultDialog(DailyGameActivity.this, InstantTossActivity.ResultList(result, RESULT_KEYS)).show();
                        return;
                    }
                    // Kept so the next set's intent and the result request carry the server's id,
                    // even when this set was sent with an empty one.
                    matchID = jsonObject.getString("matchid");
                    ShowSet(result);
                    new GameBackGroundThread(DailyGameActivity.this, getString(R.string.CheckMatchURL), true, matchID, gameID, dailyQueue, false).CheckingServerThread();
                    pollTimer = GameBackGroundThread.timer;
                    cont.setEnabled(true);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these when it builds the body, so they carry the fields' values at
                // send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("gameid", gameID);
                params.put("matchid", matchID);
                params.put("set", Integer.toString(currentSet));
                return params;
            }
        };
        dailyQueue.add(stringRequest);
    }

    private void ShowSet(JSONArray result) throws JSONException {
        for (int i = 0; i < result.length(); i++) {
            JSONObject seat = result.getJSONObject(i);
            // Only the seat whose playid equals the stored game id is drawn; other seats are
            // skipped.
            if (gameID.equals(seat.getString("playid"))) {
                // Cards come as one pipe-separated string; for example "h10|s3" gives two image
                // views, each looked up as a drawable named after its card.
                for (String card : seat.getString("cardhand").split("\\|")) {
                    ImageView cardView = new ImageView(this);
                    cardView.setImageResource(getResources().getIdentifier(card, "drawable", getPackageName()));
                    cards.addView(cardView);
                }
                cardCount.setText("Count : " + seat.getString("cardcount") + "  " + seat.getString("winner"));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when no match reply arrived, so nothing was scheduled.
        if (pollTimer != null) pollTimer.cancel();
    }
}
