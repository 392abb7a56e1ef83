/*
 * Plays an instant match. It starts the looping background track, posts the stored game id and the
 * bet from the intent to the instant match URL, and turns the reply's Result array into rows for
 * MatchResultDialog. ResultList is shared with DailyGameActivity, which passes its own keys.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InstantTossActivity extends AppCompatActivity {
    /**
     * Static and created again each time this screen is launched.
     */
    public static MediaPlayer mp;
    /**
     * Each seat row in Result must carry all of these keys.
     */
    static final String[] RESULT_KEYS = {"playid", "playername", "cardhand", "cardcount", "winner", "winamount"};
    String gameID, bet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instanttoss);
        mp = MediaPlayer.create(this, R.raw.background);
        mp.setLooping(true);
        mp.start();

        // The bet arrives as the string InstantBetActivity put in, already deducted from the
        // stored chips.
        bet = getIntent().getStringExtra("bet");
        gameID = getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE).getString(getString(R.string.GAMEIDPREF), "");
        ((TextView) findViewById(R.id.tossbet)).setText("Bet : " + bet);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.InstantMatchURL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("InstantMatch", "Response: " + response);
                try {
                    // A reply without Result, or with a row lacking a key, throws JSONException
                    // and shows the parse-error toast instead of the dialog.
                    new MatchResultDialog(InstantTossActivity.this, ResultList(new JSONObject(response).getJSONArray("Result"), RESULT_KEYS)).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("gameid", gameID);
                params.put("bet", bet);
                return params;
            }
        };
        // A new queue is made for this single request.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /** The rows of a match result as the result dialogs read them: one map of the given keys a seat. */
    static ArrayList<HashMap<String, String>> ResultList(JSONArray rows, String[] keys) throws JSONException {
        // For two seats and the six keys above, the list holds two maps of six entries each, in
        // array order.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            HashMap<String, String> row = new HashMap<>();
            for (String key : keys) {
                // getString throws on a missing key, so one incomplete row fails the whole list.
                row.put(key, rows.getJSONObject(i).getString(key));
            }
            list.add(row);
        }
        return list;
    }
}
