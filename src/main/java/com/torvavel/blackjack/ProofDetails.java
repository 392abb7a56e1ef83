/*
 * Collects the player's ID proof for a withdrawal. onCreate reads name, game id and winnings from
 * the PersonalDetails preferences and posts name and game id to load any proof already on the
 * server; if one is found, the fields are filled and locked. Continue checks that both fields are
 * filled, posts them with the balance, and opens BankDetails on any non-empty reply. Loading and
 * sending use separate queues, and onDestroy stops both.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProofDetails extends AppCompatActivity {
    EditText prooftype, proofnumber;
    TextView winningamount, previous, cont;
    /**
     * Separate queues so onDestroy can stop both the load and any pending send.
     */
    RequestQueue loadQueue, sendQueue;
    SharedPreferences sharedpreferences;
    String winning, gameid, username;
    private JSONArray result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, as window features cannot change afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_proof_details);
        loadQueue = Volley.newRequestQueue(getApplicationContext());
        sendQueue = Volley.newRequestQueue(getApplicationContext());

        prooftype = findViewById(R.id.prooftype);
        proofnumber = findViewById(R.id.proofnumber);
        previous = findViewById(R.id.previous);
        winningamount = findViewById(R.id.winningamount);
        cont = findViewById(R.id.cont);

        sharedpreferences = getApplicationContext().getSharedPreferences(PersonalDetails.MyPREFERENCES, Context.MODE_PRIVATE);
        // Written by the withdraw button in PlayerDetailsActivity; empty when that has not run.
        winning = sharedpreferences.getString(PersonalDetails.win, "");
        gameid = sharedpreferences.getString(PersonalDetails.game, "");
        username = sharedpreferences.getString(PersonalDetails.name, "");
        // This text, not a field of its own, is what the submit sends as balance, so a balance
        // loaded from the server replaces it.
        winningamount.setText(winning);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProofDetails.this, PersonalDetails.class));
            }
        });
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type is checked before number, so only the first empty field gets focus and an
                // error.
                if (prooftype.getText().toString().equals("")) {
                    prooftype.requestFocus();
                    prooftype.setError("ID Proof Type");
                } else if (proofnumber.getText().toString().equals("")) {
                    proofnumber.requestFocus();
                    proofnumber.setError("ID Proof Number");
                } else {
                    StringRequest insertRequest = new StringRequest(Request.Method.POST, "https://free.cardgame.example/insertproof.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                // A reply of "1" asks for bank details and any other non-empty
                                // reply shows "Already inserted"; either way BankDetails opens. An
                                // empty reply does nothing.
                                if (response.equalsIgnoreCase("1")) {
                                    Toast.makeText(getApplicationContext(), "Please Complete Bank Details", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Already inserted", Toast.LENGTH_LONG).show();
                                }
                                startActivity(new Intent(ProofDetails.this, BankDetails.class));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), "Unable to send your details: please try again", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Read when Volley builds the body, so the fields' text at send time
                            // is what is sent.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("name", username);
                            params.put("gameid", gameid);
                            params.put("prooftype", prooftype.getText().toString());
                            params.put("proofnumber", proofnumber.getText().toString());
                            params.put("balance", winningamount.getText().toString());
                            return params;
                        }
                    };
                    sendQueue.add(insertRequest);
                }
            }
        });

        StringRequest proofRequest = new StringRequest(Request.Method.POST, "https://free.cardgame.example/proof.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty reply leaves the fields editable and shows nothing.
                if (!response.isEmpty()) {
                    try {
                        // A reply without data_response throws JSONException, which shows the
                        // prompt to fill in the ID details.
                        result = new JSONObject(response).getJSONArray("data_response");
                        for (int i = 0; i < result.length(); i++) {
                            Log.d("res", response);
                            // Locked once stored data is found, so the loaded proof is shown but
                            // cannot be edited here.
                            prooftype.setEnabled(false);
                            proofnumber.setEnabled(false);
                            JSONObject data = result.getJSONObject(i);
                            prooftype.setText(data.getString("prooftype"));
                            proofnumber.setText(data.getString("proofnumber"));
                            // With several entries each one overwrites the fields, so the last one
                            // remains.
                            winningamount.setText(data.getString("balance"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Please fill Your ID Details", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Unable to load your details: please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", username);
                params.put("gameid", gameid);
                return params;
            }
        };
        loadQueue.add(proofRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping both queues halts their dispatchers so no further requests run after the
        // activity is destroyed.
        loadQueue.stop();
        sendQueue.stop();
    }
}
