/*
 * Lets the player view and submit personal details. The stored winnings, game ID and user name are
 * read from the "pref" shared preferences. Name and game ID are posted to load any saved details,
 * which fill the fields and lock them unless the saved email is empty. Continue checks the five
 * fields in order and posts them with the shown balance. Any non-empty reply opens ProofDetails,
 * and Previous returns to PlayerDetailsActivity. The screen is kept in immersive full-screen mode
 * by re-applying the flags whenever the status bar reappears.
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
import android.widget.Spinner;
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

public class PersonalDetails extends AppCompatActivity {

    EditText email, mobile, genderText,address,dob;
    Spinner gender;
    String spinn,username,gameid;
    /**
     * Holds the "data_response" array from the most recent load reply.
     */
    private JSONArray result;
    String[] gender1 = {"Male","Female","Others"};
    TextView winningamount,previous,cont;
    SharedPreferences sharedpreferences;
    View decorView;
    /**
     * Flags applied in onCreate to hide the status and navigation bars. The visibility listener
     * later re-applies them with the sticky immersive flag instead.
     */
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //hide navigation bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * File name and keys in the shared preferences. win, game and name hold the winnings, game ID
     * and user name read in onCreate.
     */
    public static final String MyPREFERENCES = "pref" ;
    public static final String win = "nameKey";
    public static final String game = "name2Key";
    public static final String name = "name1Key";
    /**
     * loadQueue carries the initial fetch and sendQueue the submit. Both are stopped in onDestroy.
     */
    RequestQueue loadQueue,sendQueue;
    String winning;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        // Installs the listener that restores full screen after the system bars are shown.
        updateFullScreenUI();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_details);
        loadQueue = Volley.newRequestQueue(getApplicationContext());
        sendQueue = Volley.newRequestQueue(getApplicationContext());
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        dob = findViewById(R.id.dob);
        previous = findViewById(R.id.previous);
        genderText = findViewById(R.id.gender);

        winningamount = findViewById(R.id.winningamount);
        cont = findViewById(R.id.cont);
        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.
                MODE_PRIVATE);


        // Each missing key defaults to "", so a fresh install sends empty name and game ID.
        winning = sharedpreferences.getString(win, "");

        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.
                MODE_PRIVATE);
        gameid = sharedpreferences.getString(game, "");

        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.
                MODE_PRIVATE);
        username = sharedpreferences.getString(name,"");

        // Shows the cached winnings until a load reply replaces them with the server's "balance".
        winningamount.setText(winning);

        // POSTs the name and game ID supplied by getParams below. The reply is expected to be JSON
        // with a "data_response" array.
        StringRequest personalRequest = new StringRequest(Request.Method.POST, "https://free.cardgame.example/personal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty reply leaves every field empty and editable.
                if (response.isEmpty()) {
                } else  {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getJSONArray throws JSONException when the key is missing or not an
                        // array. The outer catch then shows a prompt toast and leaves the fields
                        // editable.
                        result = jsonObject.getJSONArray("data_response");

                        // Each element overwrites the same fields, so the last element wins, and
                        // the toast is shown once per element.
                        for (int i = 0; i < result.length(); i++) {
                            Log.d("res", response);
                            try {
                                // Fields are locked before being filled, so saved details cannot
                                // be edited unless the email turns out empty below.
                                email.setEnabled(false);
                                mobile.setEnabled(false);
                                address.setEnabled(false);
                                dob.setEnabled(false);
                                genderText.setEnabled(false);

                                JSONObject data = result.getJSONObject(i);
                                email.setText(data.getString("email"));
                                mobile.setText(data.getString("mobile"));
                                address.setText(data.getString("address"));
                                genderText.setText(data.getString("gender"));
                                dob.setText(data.getString("dob"));
                                winningamount.setText(data.getString("balance"));
                                Toast.makeText(getApplicationContext(), "Already inserted", Toast.LENGTH_LONG).show();
                                // An empty saved email is taken as no saved details, so the fields
                                // are unlocked for entry.
                                if (email.getText().toString().equals("")) {
                                    email.setEnabled(true);
                                    mobile.setEnabled(true);
                                    address.setEnabled(true);
                                    dob.setEnabled(true);
                                    genderText.setEnabled(true);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch(JSONException e)
                    {
                        Toast.makeText(getApplicationContext(), "Please fill Your Bank Details", Toast.LENGTH_LONG).show();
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

                Map<String,String> params = new HashMap<String, String>();
                params.put("name",username);
                params.put("gameid",gameid);

                return params;
            }
        };
        loadQueue.add(personalRequest);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in the order email, mobile, gender, address, date of
                // birth, and only the first empty one is focused and flagged. Example: with email
                // filled and mobile empty, only mobile shows an error.
                if (email.getText().toString().equals("")) {
                    email.requestFocus();
                    email.setError("Email");
                } else if (mobile.getText().toString().equals("")) {
                    mobile.requestFocus();
                    mobile.setError("Mobile");
                } else if (genderText.getText().toString().equals("")){
                    genderText.requestFocus();
                    genderText.setError("Gender");
                }else if (address.getText().toString().equals("")){
                    address.requestFocus();
                    address.setError("Address");
                }else if (dob.getText().toString().equals("")){
                    dob.requestFocus();
                    dob.setError("Date of Birth");
                }
                else {
                    // Runs only when all five fields are non-empty.
                    StringRequest insertRequest = new StringRequest(Request.Method.POST, "https://free.cardgame.example/insertpersonal.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty reply does nothing: no toast and no navigation.
                            if (response.isEmpty()) {
                            } else {

                                // A reply of "1" (any case) and any other non-empty reply both
                                // open ProofDetails. Only the toast text differs.
                                if (response.equalsIgnoreCase("1")) {

                                    Toast.makeText(getApplicationContext(), "Please Complete ID Details", Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(PersonalDetails.this,ProofDetails.class));
                                } else {

                                    Toast.makeText(getApplicationContext(), "Already inserted", Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(PersonalDetails.this,ProofDetails.class));
                                }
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

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("name", username);
                            params.put("gameid", gameid);
                            params.put("email", email.getText().toString());
                            params.put("mobile", mobile.getText().toString());
                            params.put("gender", genderText.getText().toString());
                            params.put("address", address.getText().toString());
                            params.put("dob", dob.getText().toString());
                            params.put("balance", winningamount.getText().toString());

                            return params;
                        }
                    };
                    sendQueue.add(insertRequest);
                    }

                }
        });

        // Opens PlayerDetailsActivity without finishing this screen.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalDetails.this,PlayerDetailsActivity.class));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both queues so their dispatchers do not outlive the activity.
        loadQueue.stop();
        sendQueue.stop();
    }


    /**
     * Registers a listener on the decor view. It is called when the system bar visibility changes,
     * not on a timer.
     */
    public void updateFullScreenUI() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new
                                                                View.OnSystemUiVisibilityChangeListener() {
                                                                    @Override
                                                                    public void onSystemUiVisibilityChange(int visibility) {
                                                                        // The status bar is visible exactly when the
                                                                        // FULLSCREEN bit is clear in the reported flags.
                                                                        boolean statusBarShown = ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);


                                                                        // Re-enter immersive mode once the status bar shows again
                                                                        if (statusBarShown) {
                                                                            // The sticky variant hides the bars again
                                                                            // automatically after a swipe reveals them.
                                                                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar & back
                                                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                                                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                                                        }
                                                                    }
                                                                });
    }
}
