/*
 * Lets a player review and submit bank details for withdrawing winnings. On start it reads the
 * name, game id and winning amount from the shared preferences, shows the amount, and posts the
 * name and game id to a server script. If the reply holds data_response entries, the fields are
 * filled from them and locked, unless the account name comes back empty. The continue button
 * checks the five fields in order, then posts them with the identity and balance to an insert
 * script; a reply of "1" opens the player details screen. Both Volley queues are stopped in
 * onDestroy.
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

public class BankDetails extends AppCompatActivity {
    TextView previous,cont;
    EditText accname,accnumber,ifsc,bank,bankbranch;
    TextView winningamount;
    /**
     * Loading and submitting use separate queues, and both are stopped when the activity is
     * destroyed.
     */
    RequestQueue loadQueue,sendQueue;
    SharedPreferences sharedpreferences;
    String winning,gameid,username;
    View decorView;
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;
    /**
     * Key strings and the file name for the shared preferences read in onCreate; they must match
     * the ones used when these values were stored.
     */
    public static final String name = "name1Key";
    public static final String win="nameKey";
    public static final String MyPREFERENCES = "pref" ;
    public static final String game = "name2Key";
    private JSONArray result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because a
        // feature request made after content is added is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        updateFullScreenUI();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_details);
        loadQueue=Volley.newRequestQueue(getApplicationContext());
        sendQueue=Volley.newRequestQueue(getApplicationContext());


        accname=findViewById(R.id.accholder);
        accnumber=findViewById(R.id.accountno);
        previous=findViewById(R.id.previous);
        ifsc=findViewById(R.id.ifsccode);
        bankbranch=findViewById(R.id.bankbranch);
        bank=findViewById(R.id.bankname);
        winningamount=findViewById(R.id.winningamount);
        cont=findViewById(R.id.cont);

        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, so the amount label and the request parameters
        // get "" instead of null.
        winning = sharedpreferences.getString(win, "");
        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        gameid = sharedpreferences.getString(game, "");
        sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        username = sharedpreferences.getString(name, "");

        winningamount.setText(winning);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BankDetails.this,ProofDetails.class));
            }
        });
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in field order and stop at the first empty field, which gets
                // focus and an error hint. A field holding only spaces counts as filled.
                if (accname.getText().toString().equals("")) {
                    accname.requestFocus();
                    accname.setError("Account Holder Name");
                } else if (accnumber.getText().toString().equals("")) {
                    accnumber.requestFocus();
                    accnumber.setError("Account Number");
                } else if (ifsc.getText().toString().equals("")) {
                    ifsc.requestFocus();
                    ifsc.setError("Account IFSC Code");
                } else if (bank.getText().toString().equals("")) {
                    bank.requestFocus();
                    bank.setError("Bank Name");
                } else if (bankbranch.getText().toString().equals("")) {
                    bankbranch.requestFocus();
                    bankbranch.setError("Bank Branch");
                } else {
                    // The request is built only after all five fields are non-empty.
                    StringRequest insertRequest = new StringRequest(Request.Method.POST,
                            "https://game.example/insertwithdraw.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // A reply of "1", in any case, means the record was stored.
                                    // Any other non-empty reply is shown as already inserted, and
                                    // an empty reply is ignored.
                                    if (!response.isEmpty()) {
                                        if (response.equalsIgnoreCase("1")) {
                                            Toast.makeText(getApplicationContext(), "finish", Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(BankDetails.this,PlayerDetailsActivity.class));
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Already inserted", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), "Unable to send your details: please try again", Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("name", username);
                            params.put("gameid", gameid);
                            params.put("accname", accname.getText().toString());
                            params.put("accnum", accnumber.getText().toString());
                            params.put("ifsc", ifsc.getText().toString());
                            params.put("bank", bank.getText().toString());
                            params.put("branch", bankbranch.getText().toString());
                            // The balance sent is the text currently shown, which the load
                            // response may already have replaced.
                            params.put("balance", winningamount.getText().toString());

                            return params;

                        }
                    };
                    sendQueue.add(insertRequest);

                }
            }
        });
        // The load request is sent once in each onCreate while the user may already be typing, so
        // its reply can overwrite what was entered.
        StringRequest withdrawRequest = new StringRequest(Request.Method.POST,
                "https://game.example/withdraw.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.isEmpty()) {
                            try {
                                // A reply that is not JSON, or that has no data_response array,
                                // lands in the outer catch, which asks the user to fill in the
                                // details.
                                JSONObject jsonObject = new JSONObject(response);
                                result = jsonObject.getJSONArray("data_response");
                                for (int i = 0; i < result.length(); i++) {
                                    Log.d("res", response);
                                    try {
                                        // Fields are locked before they are filled and unlocked
                                        // only when the stored account name is empty, so saved
                                        // details cannot be edited here.
                                        accname.setEnabled(false);
                                        accnumber.setEnabled(false);
                                        ifsc.setEnabled(false);
                                        bank.setEnabled(false);
                                        bankbranch.setEnabled(false);

                                        // With several entries, each one overwrites the fields, so
                                        // the last entry is what stays on screen.
                                        JSONObject data = result.getJSONObject(i);
                                        accname.setText(data.getString("accname"));
                                        accnumber.setText(data.getString("accnum"));
                                        ifsc.setText(data.getString("ifsc"));
                                        bank.setText(data.getString("bank"));
                                        bankbranch.setText(data.getString("bankbranch"));
                                        winningamount.setText(data.getString("balance"));
                                        if(accname.getText().toString().equals("")){
                                            accname.setEnabled(true);
                                            accnumber.setEnabled(true);
                                            ifsc.setEnabled(true);
                                            bank.setEnabled(true);
                                            bankbranch.setEnabled(true);

                                        }
                                    } catch (JSONException e) {
                                        // A missing key skips the rest of that entry; because the
                                        // unlock step is then never reached, fields disabled
                                        // earlier stay disabled.
                                        e.printStackTrace();

                                    }
                                }

                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Please fill Your Bank Details", Toast.LENGTH_LONG).show();

                                e.printStackTrace();

                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Unable to load your details: please try again", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", username);
                params.put("gameid",gameid);
                return params;

            }
        };
        loadQueue.add(withdrawRequest);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the cache and network dispatchers of both queues so they do not keep running after
        // the activity is gone.
        loadQueue.stop();
        sendQueue.stop();
    }
    /**
     * Installs a listener that restores sticky immersive flags each time the system clears the
     * fullscreen bit.
     */
    public void updateFullScreenUI(){
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-enter immersive full screen whenever the fullscreen flag gets cleared.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
    }

}
