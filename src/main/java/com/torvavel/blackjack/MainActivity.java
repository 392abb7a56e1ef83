/*
 * Runs the app's home screen: a looping background track under a sound toggle, links to the play,
 * purchase, about and player-detail screens, a rewarded video, Google sign-out and a confirmed
 * quit. In onCreate it reads a game ID and two flags, DBSYNC and DATAUPDATE, from the SHAREDPREF
 * file. While both flags are "NO" it POSTs the game ID to fetch player details and achievements
 * and stores them through DBHelper. Once DBSYNC is not "NO" it reads the name and picture from the
 * local database instead. On quit it posts the local stats and achievement states back before
 * asking for confirmation.
 */
package com.torvavel.blackjack;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection-failure callback because enableAutoManage in onCreate registers this
 * activity as the Google API client's failure listener.
 */
public class MainActivity extends AppCompatActivity implements  GoogleApiClient.OnConnectionFailedListener {
    /**
     * playerDetailsView and profpic are both bound to R.id.prof_pic, so the click listener and the
     * Glide image loads act on the same ImageView.
     */
    ImageView goback, play, aboutgame, playGlow, glowbg, btnPurchase, playerDetailsView,profpic;
    ImageView btn_mute, rewardImage;
    TextView myNametxt, myEmailtxt,coin;
    Button Gsignout;
    /**
     * Rows parsed from the achievements response, one map per achievement with keys achid,
     * description, achConstraint, achReward and achStatus; filled in checkAchivement and then
     * written to the database.
     */
    ArrayList<HashMap<String, String>> achResponseList;
    /**
     * Rows parsed from the player-details response in getMyDetails, keyed by the server's own
     * field names.
     */
    ArrayList<HashMap<String, String>> myDetailsList;
    /**
     * Milliseconds per full turn of the glow background: 10000 ms gives one 360-degree rotation
     * every ten seconds.
     */
    final int duration = 10000;
    public static final String MUTE = "MUTE";
    /**
     * Static so that a new instance of this screen can release the player started by an earlier
     * one (see onCreate); onPause may set it to null, and onResume then recreates it.
     */
    public static MediaPlayer mp = null;
    /**
     * Values read from the SHAREDPREF file in onCreate. They are snapshots, so this class's later
     * writes to the file do not change them. PREF_NAME is the key of the sound on/off flag in the
     * default preferences.
     */
    String PrefDataUpdated,PrefDBSync,PREF_NAME,PrefPlayID,DisplayGmail;
    /**
     * True while sound is on: the button shows the mute icon, volume is 1.0, and onResume starts a
     * recreated player only when this is true. Static, so the state carries over to later
     * instances of this screen.
     */
    public static boolean mute = true;
    /**
     * Separate Volley queues, one per kind of request, each built on the application context so
     * that it holds no reference to this activity.
     */
    RequestQueue BonusRequestQueue, achRequestQueue, myDetailsRequestQueue, updateRequestQueue;
    private GoogleApiClient mGoogleApiClient;
    DBHelper dbHelper;
     View decorView;
     /**
      * Immersive full-screen flags applied once in onCreate; the listener in updateFullScreenUI
      * reapplies a sticky variant whenever the bars come back.
      */
     int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
             | View.SYSTEM_UI_FLAG_FULLSCREEN
             | View.SYSTEM_UI_FLAG_IMMERSIVE;
    /**
     * Pipe-joined achievement IDs built by UpdateRecordToServer and sent as achclaimed and
     * achunclaimed.
     */
    String claimed = " ", unclaimed = " ";
    /**
     * Result flag of the update request, set by its response listener: true only for the exact
     * body "Success".
     */
    boolean updateResponse = false;
     /**
      * The last player row read by UpdateRecordToServer. These are fields because the request's
      * getParams reads them later, when Volley builds the request body.
      */
     String myRewardCount, myWeekScore, myPlayCount, myWinCount, myBalance,myBonus,myWinning;
    private RewardedVideoAd mRewardedVideoAd;
    PlayerDetailsActivity playerDetailsActivity;
    RewardVideoActivity rewardActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default preferences hold the sound flag under PREF_NAME; the SHAREDPREF file read
        // further down holds the account and sync state.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays the content out beneath them.
        decorView.setSystemUiVisibility(uiOptions);

        if (mp != null) mp.release(); // the player of a home screen started before this one
        // Looping background track; the saved sound flag below decides whether it starts.
        mp = MediaPlayer.create(this, R.raw.background);

        mp.setLooping(true);

        // Registers the listener that restores full screen whenever the system bars reappear.
        updateFullScreenUI();
        // With no connection, a dialog that cannot be dismissed offers Ok (exit) or Retry; the
        // setup below still runs behind it.
        if (!isConnected(MainActivity.this)) buildDialog(MainActivity.this).show();
        else {
            setContentView(R.layout.activity_main);

        }

        achResponseList = new ArrayList<>();
        myDetailsList = new ArrayList<>();

        Gsignout = findViewById(R.id.bn_logout);
        rewardImage=  findViewById(R.id.reward_icon);
        btn_mute = findViewById(R.id.mute);
        goback = findViewById(R.id.mgoback);
        play = findViewById(R.id.play_game);
        aboutgame = findViewById(R.id.about);
        btnPurchase =  findViewById(R.id.chip_purchase);
        playGlow = findViewById(R.id.glowplay);
        playerDetailsView =findViewById(R.id.prof_pic);
        myNametxt = findViewById(R.id.name);
        myEmailtxt = findViewById(R.id.email);
        profpic =findViewById(R.id.prof_pic);
        glowbg = findViewById(R.id.glowbg);

        BonusRequestQueue = Volley.newRequestQueue(getApplicationContext());
        achRequestQueue = Volley.newRequestQueue(getApplicationContext());
        myDetailsRequestQueue = Volley.newRequestQueue(getApplicationContext());
        updateRequestQueue = Volley.newRequestQueue(getApplicationContext());

        // Sign-in options that request the email. enableAutoManage connects and disconnects the
        // client with this activity's lifecycle and reports failures to onConnectionFailed; the
        // client is used here only by signOut.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // GAMEIDPREF is the game ID sent with every request, and an empty value turns off all
        // three server calls. DATAUPDATE and DBSYNC default to "NO". DISPLAYGMAIL, when present,
        // replaces the email field's text.
        SharedPreferences prefs1 = MainActivity.this.getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        PrefPlayID = prefs1.getString(getString(R.string.GAMEIDPREF), "");
        PrefDataUpdated = prefs1.getString(getString(R.string.DATAUPDATE),"NO");
        PrefDBSync = prefs1.getString(getString(R.string.DBSYNC),"NO");
        DisplayGmail = prefs1.getString(getString(R.string.DISPLAYGMAIL),"");
        Log.d("GSignin", "PrefPlayID: " + PrefPlayID+ " PrefDataUpdated :"+PrefDataUpdated+"Mail ID :"+DisplayGmail);
        if(!DisplayGmail.isEmpty()){
            myEmailtxt.setText(DisplayGmail);
        }

        AnimateScreen();
        String rewardURL = getString(R.string.RewardURL);
        Log.d("Rewarded",rewardURL);
        String videoID = getString(R.string.VideoID);
        // Ads are initialised before the rewarded-video helper loads its first ad.
        MobileAds.initialize(this, getString(R.string.AppID));
        // The helper receives the reward icon, the ad unit ID, the reward URL and the game ID; the
        // icon starts out hidden here.
        rewardActivity = new RewardVideoActivity(this,rewardImage,videoID,rewardURL,PrefPlayID);
        rewardActivity.loadRewardedVideoAd();
        rewardImage.setVisibility(View.INVISIBLE);

        rewardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the track so that it does not play over the video.
                mp.pause();
                rewardActivity.showRewardedVideo();
            }
        });


        Gsignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out works only once a player name is shown, that is, when the trimmed text
                // differs from the literal "Name"; getMyDetails sets that text to the username.
                if (!myNametxt.getText().toString().trim().equals("Name")) {
                    mp.pause();
                    signOut();
                }
            }
        });

        // Sound flag true: the track starts at full volume. Flag false or never saved: the player
        // is created but not started, volume is zero, and if mute was true the button flips to the
        // unmute icon and mute becomes false.
        if (prefs.getBoolean(PREF_NAME, false)) {
            mp.start();
            mp.setVolume(1.0f, 1.0f);
        } else {
            mp.setVolume(0.0f, 0.0f);
            if (mute == true) {
                btn_mute.setImageResource(R.mipmap.unmute);
                mute = false;
            }
        }
        // Toggles the sound. true→false sets volume 0 and saves false. false→true sets volume 1,
        // saves true and calls start, which also starts a player that onCreate left unstarted.
        // commit writes to disk before it returns.
        btn_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mute == true) {
                    mp.setVolume(0.0f, 0.0f);
                    btn_mute.setImageResource(R.mipmap.unmute);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean(PREF_NAME, false);
                    prefsEditor.commit();
                    mute = false;

                } else {
                    mp.setVolume(1.0f, 1.0f);
                    btn_mute.setImageResource(R.mipmap.mute);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean(PREF_NAME, true);
                    prefsEditor.commit();
                    mp.start();
                    mute = true;

                }
            }
        });
        // Stores a snapshot of mute under key "mute" in a separate "MUTE" file, written only here;
        // the button handler above updates only the default preferences.
        SharedPreferences.Editor editor = this.getSharedPreferences(MUTE, Context.MODE_PRIVATE).edit();
        editor.putBoolean("mute", mute);
        editor.apply();

        // Opens the game screen, then finishes every activity in this task so that back does not
        // return here. The platform finishAffinity is used on API 21+ and the compat version below
        // that.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!myNametxt.getText().toString().trim().equals("Name")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(new Intent(MainActivity.this, PlayScreenActivity.class));
                        finishAffinity();
                    } else {
                        startActivity(new Intent(MainActivity.this, PlayScreenActivity.class));
                        ActivityCompat.finishAffinity(MainActivity.this);
                    }
                }

            }
        });

        // The purchase screen opens on top of this one, which stays in the back stack; like the
        // other player actions, it waits until a name is shown.
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!myNametxt.getText().toString().trim().equals("Name")) {
                    startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
                }

            }
        });
        // The back arrow and the system back key both lead to CloseMyGame.
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseMyGame();
            }
        });
        aboutgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AboutGameActivity.class));
            }
        });
        // Tapping the profile picture opens the player details, again only after a name is shown.
        playerDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!myNametxt.getText().toString().trim().equals("Name")) {
                    startActivity(new Intent(MainActivity.this, PlayerDetailsActivity.class));

                    }

            }
        });

        // Player details first, then achievements. Each sends its request only when both flags
        // read above are "NO" and a game ID is stored, and the answers arrive later on Volley's
        // callbacks.
        getMyDetails();
        checkAchivement();
    }

    /**
     * Returns true only if the active network is connected or connecting and the Wi-Fi or mobile
     * network is too; any other network type, or no active network, gives false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager con_manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mActiveNetwork = con_manager.getActiveNetworkInfo();
        if(mActiveNetwork != null && mActiveNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifi = con_manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = con_manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // && binds tighter than ||, so this reads (mobile up) || (wifi up), each with its own
            // null check.
            if (mobile != null && mobile.isConnectedOrConnecting() || (wifi != null && wifi.isConnectedOrConnecting())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dialog for the no-connection case. It is not cancelable, so back or a tap outside cannot
     * dismiss it and the user must pick a button.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setCancelable(false);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access this. Press ok to Exit");
        // Ok closes every activity of this task, which ends the app's visible screens.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(MainActivity.this);
                }            }
        });
        builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts a fresh MainActivity on top of this one, which runs the connection
                // check in onCreate again; this instance stays in the back stack.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });

        return builder;
    }
    public static void setAutoOrientationEnabled(Context context, boolean enabled) {
        // Writes the system auto-rotate setting: 1 turns accelerometer rotation on, 0 turns it
        // off.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }


    @Override
    public void onStop() {
        super.onStop();
        StopMusic();
    }

    protected void StopMusic() {
    }

    /**
     * Spins the glow background endlessly, one turn per duration ms and restarting at 0 each
     * cycle, and attaches the blink animation to the play-button glow.
     */
    private void AnimateScreen() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(glowbg, "rotation", 0f, 360f);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.setDuration(duration);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(anim);
        animSetXY.start();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        playGlow.setAnimation(animation);
    }
    private void TempIDPref() {

        SharedPreferences prefs1 = MainActivity.this.getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        PrefDataUpdated = prefs1.getString(getString(R.string.DATAUPDATE),"NO");
        PrefDBSync = prefs1.getString(getString(R.string.DBSYNC),"NO");
        SharedPreferences.Editor prefrenceEditor = prefs1.edit();
        if(PrefDataUpdated.equals("YES")){
            prefrenceEditor.putString(getString(R.string.DATAUPDATE),"NO");
        }
        if(PrefDBSync.equals("YES")){
            prefrenceEditor.putString(getString(R.string.DBSYNC),"NO");
        }
        prefrenceEditor.putString(getString(R.string.MATCHWINCOUNT), "0");
        prefrenceEditor.putString(getString(R.string.MAILIDPREF),"player@mail.example");
        prefrenceEditor.putString(getString(R.string.GAMEIDPREF), "V6AisGagXYR+fhJ/iEPBrA1==");
        prefrenceEditor.apply();
        prefrenceEditor.commit();
        Log.d("Achivement","Inside TempPrefab..");
    }
    /**
     * Google sign-out completes asynchronously; local cleanup runs in the callback whatever Status
     * it reports.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        ClearSignOut();
                    }
                });
    }


    /**
     * Wipes local state after sign-out. Both database tables are emptied, the whole SHAREDPREF
     * file is cleared, PreviouslyStarted1 in the default preferences is reset to false, and then
     * the sign-in screen opens.
     */
    private void ClearSignOut(){

        dbHelper = new DBHelper(getApplicationContext());
        dbHelper.DeleteAllRecords("ACHIVEMENTS");
        Boolean playerSuccess = dbHelper.DeleteAllRecords("PLAYERDETAILS");
        SharedPreferences prefs = MainActivity.this.getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        PrefDataUpdated = prefs.getString(getString(R.string.DATAUPDATE),"NO");
        SharedPreferences.Editor prefEditor = prefs.edit();
        // clear removes every key in this file, so the next onCreate reads an empty game ID and
        // "NO" for both flags. That sends getMyDetails and checkAchivement back to their server
        // branch once a game ID is stored again.
        prefEditor.clear();
        prefEditor.apply();
        prefEditor.commit();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PreviouslyStarted1", Boolean.FALSE);
        editor.commit();

        // The delete result does not change the outcome: either way the helper is closed and the
        // sign-in screen opens.
        if(playerSuccess){
            dbHelper.close();
            startActivity(new Intent(MainActivity.this, GoogleSignInActivity.class));
        }else{
            dbHelper.close();
            startActivity(new Intent(MainActivity.this, GoogleSignInActivity.class));
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Refreshes achievements from the server only while both flags read in onCreate are "NO". The
     * local ACHIVEMENTS table is emptied first, so the server list replaces it rather than adding
     * to it.
     */
    private void checkAchivement() {
        if (PrefDBSync.equals("NO")) {

            if (PrefDataUpdated.equals("NO")) {
                dbHelper = new DBHelper(getApplicationContext());
                Boolean deleted = dbHelper.DeleteAllRecords("ACHIVEMENTS");
                if (deleted) {
                    Log.d("Achivement", "Deleted Records success : " + deleted);
                } else {
                    Log.d("Achivement", "Deleted Records failed : " + deleted);
                }
                final String url = getString(R.string.GetAchivement);
                // With no stored game ID no request is sent, and the table stays empty.
                if (PrefPlayID.length() != 0) {
                    // POST with the form parameter gameid. The body is either the literal
                    // "NoServer" or JSON like {"Achievement":[{achid, Description, AchConstraint,
                    // Reward, Status}, ...]}.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                if (response.equals("NoServer")) {
                                    Log.d("Achivement Response", " Achivement No Server Response: " + response);
                                    // The server-error dialog's only button restarts this screen.
                                    buildDialog(MainActivity.this, "Server Error", "Our Server is down for Maintenance.Please Try Later. Thanks for Understanding!").show();
                                } else {
                                    Log.d("Achivement Response", " Achivement Response: " + response);
                                    try {
                                        Log.d("Achivement Response", " Achivement Response: " + response);
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A missing key throws JSONException, which skips every
                                        // database write and shows a toast; rows parsed before the
                                        // failure stay in achResponseList.
                                        JSONArray achRecords = jsonObject.getJSONArray("Achievement");
                                        for (int i = 0; i < achRecords.length(); i++) {
                                            JSONObject c = achRecords.getJSONObject(i);
                                            String id = c.getString("achid");
                                            String description = c.getString("Description");
                                            String constraint = c.getString("AchConstraint");
                                            String reward = c.getString("Reward");
                                            String status = c.getString("Status");
                                            HashMap<String, String> achRecord = new HashMap<String, String>();
                                            achRecord.put("achid", id);
                                            achRecord.put("description", description);
                                            achRecord.put("achConstraint", constraint);
                                            achRecord.put("achReward", reward);
                                            achRecord.put("achStatus", status);
                                            achResponseList.add(achRecord);
                                        }
                                        // Second pass: writes every collected row through
                                        // AddRecords. A failed insert is logged and the loop goes
                                        // on.
                                        for (int i = 0; i < achResponseList.size(); i++) {
                                            HashMap<String, String> tempList = achResponseList.get(i);
                                            String achId = tempList.get("achid");
                                            String achDescription = tempList.get("description");
                                            String achConstraint = tempList.get("achConstraint");
                                            String achReward = tempList.get("achReward");
                                            String achStatus = tempList.get("achStatus");
                                            Boolean AddRecordResult = dbHelper.AddRecords(achId, achDescription, achConstraint, achReward, achStatus);
                                                if (AddRecordResult) {
                                                    Log.d("Achievement Server", "ID : " + achId + " Description : " + achDescription + " Constraint : " + achConstraint + " Reward : " + achReward + " Status :" + achStatus);
                                                } else {
                                                    Log.d("Achievement Server", "Unable to add record");
                                                }
                                        }
                                    } catch (final JSONException e) {
                                        Log.e("jsonParsing", "Json parsing error: " + e.getMessage());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure or the 20 s timeout only shows a toast; no retry
                            // is made.
                            Toast.makeText(getApplicationContext(), "Unable to load your achievements", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            Log.d("responsehit", "in Achievement" + PrefPlayID);
                            params.put("gameid", PrefPlayID);
                            return params;
                        }
                    };
                    // 20000 ms socket timeout with 0 retries means a single attempt: with no
                    // answer, the error listener fires after about 20 s.
                    int MY_SOCKET_TIMEOUT_MS = 20000;
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            MY_SOCKET_TIMEOUT_MS,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    achRequestQueue.add(stringRequest);
                }
                dbHelper.close();
            }
        }
    }


    /**
     * Shows the player's name and picture. While both flags are "NO" it fetches the details from
     * the server and stores them. Once DBSYNC is not "NO" it reads them from the local
     * PLAYERDETAILS table. With DBSYNC "NO" but DATAUPDATE not "NO", neither branch runs and the
     * name field keeps its text.
     */
    public void getMyDetails() {
        if (PrefDBSync.equals("NO")) {
            if(PrefDataUpdated.equals("NO")) {
               final String url = getString(R.string.GetMyDetails);
                dbHelper = new DBHelper(getApplicationContext());
                // The table is emptied before the request, so the server row replaces the stored
                // one rather than adding to it.
                dbHelper.DeleteAllRecords("PLAYERDETAILS");

                if (PrefPlayID.length() != 0) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                if (response.equals("NoServer")) {
                                    Log.d("MyDetails Response", " MyDetails No Server Response: " + response);
                                    buildDialog(MainActivity.this, "Server Error", "Our Server is down for Maintenance.Please Try Later. Thanks for Understanding!").show();
                                } else {
                                    Log.d("MyDetails Response", " MyDetails Response: " + response);
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        // Expected body: {"MyDetails":[{id, gameid, username,
                                        // profilepic, rewardcount, weekscore, serieslevel,
                                        // play_count, win_count, playercoins, bonuscoins,
                                        // winningcoins}]}, with every value read as a string.
                                        JSONArray MyDetails = jsonObj.getJSONArray("MyDetails");
                                        for (int i = 0; i < MyDetails.length(); i++) {
                                            JSONObject c = MyDetails.getJSONObject(i);
                                            String id = c.getString("id");
                                            String gameid = c.getString("gameid");
                                            String usrname = c.getString("username");
                                            String profilepic = c.getString("profilepic");
                                            String rewardcount = c.getString("rewardcount");
                                            String weekscore = c.getString("weekscore");
                                            String serieslevel = c.getString("serieslevel");
                                            String playcount = c.getString("play_count");
                                            String wincount = c.getString("win_count");
                                            String playercoins = c.getString("playercoins");
                                            String bonuscoins = c.getString("bonuscoins");
                                            String winningcoins = c.getString("winningcoins");
                                            HashMap<String, String> myDetails = new HashMap<String, String>();
                                            myDetails.put("id", id);
                                            myDetails.put("gameid", gameid);
                                            myDetails.put("username", usrname);
                                            myDetails.put("profilepic", profilepic);
                                            myDetails.put("rewardcount", rewardcount);
                                            myDetails.put("weekscore", weekscore);
                                            myDetails.put("serieslevel", serieslevel);
                                            myDetails.put("play_count", playcount);
                                            myDetails.put("win_count", wincount);
                                            myDetails.put("playercoins", playercoins);
                                            myDetails.put("bonuscoins", bonuscoins);
                                            myDetails.put("winningcoins", winningcoins);
                                            myDetailsList.add(myDetails);
                                        }
                                        String responseLength = Integer.toString(myDetailsList.size());
                                        Log.d("MyDetails", "MyDetails Size : " + responseLength);
                                        // For each stored row, the name and picture are shown and
                                        // the counters are copied into SHAREDPREF; with several
                                        // rows, the last one wins.
                                        for (int i = 0; i < myDetailsList.size(); i++) {
                                            HashMap<String, String> tempList = myDetailsList.get(i);
                                            String id = tempList.get("id");
                                            String gameid = tempList.get("gameid");
                                            String username = tempList.get("username");
                                            String profilepic = tempList.get("profilepic");
                                            String rewardcount = tempList.get("rewardcount");
                                            String weekscore = tempList.get("weekscore");
                                            String serieslevel = tempList.get("serieslevel");
                                            String playcount = tempList.get("play_count");
                                            String wincount = tempList.get("win_count");
                                            String playercoin = tempList.get("playercoins");
                                            String bonuscoins = tempList.get("bonuscoins");
                                            String winningcoins = tempList.get("winningcoins");
                                            Boolean PlayerRecordResult = dbHelper.AddPlayerRecords(id, gameid, username, profilepic, rewardcount, weekscore, serieslevel, playcount, wincount, playercoin, bonuscoins, winningcoins);
                                            if (PlayerRecordResult) {
                                                Log.d("MyDetails DB", "Added MyDetails");
                                                myNametxt.setText(username);
                                                // Glide loads the picture URL asynchronously into
                                                // the profile view; the application context ties the
                                                // load to the app's lifecycle, not this activity's.
                                                Glide.with(getApplicationContext()).load(profilepic).into(profpic);
                                                // Setting DBSYNC to "YES" sends later launches down
                                                // the local-database branch and stops
                                                // checkAchivement from fetching again. The
                                                // PrefDBSync field of this instance keeps its old
                                                // value.
                                                SharedPreferences prefs = MainActivity.this.getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor prefrenceEditor = prefs.edit();
                                                prefrenceEditor.putString(getString(R.string.MATCHPLAYCOUNT), playcount);
                                                prefrenceEditor.putString(getString(R.string.MATCHWINCOUNT), wincount);
                                                prefrenceEditor.putString(getString(R.string.PLAYERCOINS), playercoin);
                                                prefrenceEditor.putString(getString(R.string.BONUSCOINS), bonuscoins);
                                                prefrenceEditor.putString(getString(R.string.WINNINGCOINS), winningcoins);
                                                prefrenceEditor.putString(getString(R.string.REWARDCOUNT), rewardcount);
                                                prefrenceEditor.putString(getString(R.string.DBSYNC), "YES"); //Now DB is Available
                                                prefrenceEditor.apply();
                                                prefrenceEditor.commit();

                                            } else {
                                                Log.d("MyDetails DB", "Unable to add record");
                                            }
                                        }
                                    } catch (final JSONException e) {
                                        Log.e("jsonParsing", "Json parsing error: " + e.getMessage());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unlike the achievements request, a failure here shows the
                            // server-error dialog, whose Ok restarts this screen.
                            buildDialog(MainActivity.this, "Server Error", "Our Server is down for Maintenance.Please Try Later. Thanks for Understanding!").show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            Log.d("responsehit", "in MyDetails" + PrefPlayID);
                            params.put("gameid", PrefPlayID);
                            return params;
                        }
                    };
                    int MY_SOCKET_TIMEOUT_MS = 20000;
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            MY_SOCKET_TIMEOUT_MS,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    myDetailsRequestQueue.add(stringRequest);
                }
                dbHelper.close();
            }
        }else{


            // Local branch: reads the stored details. With several rows the last one's name and
            // picture remain, and an empty table shows a "No Records" toast.
            dbHelper = new DBHelper(getApplicationContext());
            Cursor cursor = dbHelper.GetMyDetailsDB();
            if (cursor != null) {
                Log.d("MyDetails", "Details Count : " + cursor.getCount());
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        Log.d("profile ", "profile details : ");
                        String username =  cursor.getString(cursor.getColumnIndex("USERNAME"));
                        String profilepic =  cursor.getString(cursor.getColumnIndex("PROFILEPIC"));
                        myNametxt.setText(username);
                        Glide.with(getApplicationContext()).load(profilepic).into(profpic);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_SHORT).show();
                }
            }
            if (cursor != null) cursor.close();
            dbHelper.close();
        }

    }

    /**
     * Builds a dialog that cannot be dismissed and whose whole title is red. Its only button, Ok,
     * starts a new MainActivity, so each server error leads to a fresh load of this screen.
     */
    public AlertDialog.Builder buildDialog(Context c, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setCancelable(false);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(title);
        // The span runs from 0 to title.length(), covering the whole title; EXCLUSIVE_EXCLUSIVE
        // keeps it from spreading to text inserted at either edge.
        ssbuilder.setSpan(fgcspan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(ssbuilder);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(MainActivity.this, MainActivity.class));

            }
        });
        return builder;
    }

    /**
     * Decides what happens to the music when the screen loses focus. If the task on top belongs to
     * another package, the player is released. If it is still this app and this activity is not
     * finishing, playback continues, silently if volume was set to zero.
     */
    @Override
    protected void onPause() {
        boolean finishing = isFinishing();

        // Keep the music only while this app's task stays in the foreground
        Context context = getApplicationContext();
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for a single task, the most recent one; an empty list leaves the player untouched.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

        if(!taskList.isEmpty()) {
            if (!taskList.get(0).topActivity.getPackageName().equals(context.getPackageName()))
            {
                mp.release();
                mp = null; // onResume makes a new one
            }else if (!finishing){
                mp.start();
            }
        }

        super.onPause();
    }


    /**
     * Reapplies the full-screen listener, and rebuilds the player if onPause released it, starting
     * it only while sound is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateFullScreenUI();
        if (mp == null) { // released while another app was on top
            mp = MediaPlayer.create(this, R.raw.background);
            mp.setLooping(true);
            if (mute) mp.start();
        }
        String myName = myNametxt.getText().toString().trim();
        Log.d("Resume","Name : "+myName);
        if(myName.equals("Name")){
            Log.d("Resume","if Name : "+myName);
        }
        else{
            Log.d("Resume"," else Name : "+myName);
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    protected void onDestroy() {
        super.onDestroy();
        freeMemory();
    }

    /**
     * Uploads the locally stored stats and achievement states, but only while the DATAUPDATE value
     * read in onCreate is "NO". It resets claimed, unclaimed and updateResponse, reads the player
     * row into the my* fields, groups the achievement IDs by status, then queues a POST with those
     * values and the game ID.
     */
    public boolean UpdateRecordToServer() {

        final String url = getString(R.string.UpdateMyDetails);
        claimed = "";
        unclaimed = "";
        updateResponse = false; // known only once the answer comes: an earlier call's answer is not this one's
        Log.d("MyDetails", "Details Count : " + PrefDataUpdated);
        if (PrefDataUpdated.equals("NO")) {
            dbHelper = new DBHelper(getApplicationContext());
            Cursor cursor = dbHelper.GetMyDetailsDB();
            if (cursor != null) {
                Log.d("MyDetails", "Details Count : " + cursor.getCount());
                if (cursor.getCount() != 0) {
                    // If several rows exist, the last one's values are the ones sent.
                    while (cursor.moveToNext()) {
                        Log.d("profile ", "profile details : ");

                        myRewardCount = cursor.getString(cursor.getColumnIndex("REWARDCOUNT"));
                        myWeekScore = cursor.getString(cursor.getColumnIndex("WEEKSCORE"));
                        myPlayCount = cursor.getString(cursor.getColumnIndex("PLAYCOUNT"));
                        myWinCount = cursor.getString(cursor.getColumnIndex("WINCOUNT"));
                        myBalance = cursor.getString(cursor.getColumnIndex("PLAYERCOINS"));
                        myBonus = cursor.getString(cursor.getColumnIndex("BONUSCOINS"));
                        myWinning =  cursor.getString(cursor.getColumnIndex("WINNINGCOINS"));
                        Log.d("OnBackPressed ", "profile details Reward: " + myRewardCount + " WeekScore:" + myWeekScore + " PlayCount:" + myPlayCount + " WinCount:" + myWinCount + " Coins : " + myBalance);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_SHORT).show();
                }
            }

            if (cursor != null) cursor.close();

            Cursor cursor1 = dbHelper.GetListOfAchivements();
            if (cursor1 != null) {
                if (cursor1.getCount() != 0) {
                    // IDs are appended with a leading pipe: rows 3 Claimed, 5 Unclaimed and 7
                    // Claimed give claimed "|3|7" and unclaimed "|5". Any other status goes into
                    // neither string.
                    while (cursor1.moveToNext()) {

                        String achId = cursor1.getString(cursor1.getColumnIndex("ID"));
                        String status = cursor1.getString(cursor1.getColumnIndex("STATUS"));
                        if (status.equals("Claimed")) {
                            claimed = claimed + "|" + achId;
                        } else if (status.equals("Unclaimed")) {
                            unclaimed = unclaimed + "|" + achId;
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_SHORT).show();
                }
            }
            Log.d("OnBackPressed ", "Post details Reward: " + myRewardCount + " WeekScore:" + myWeekScore + " PlayCount:" + myPlayCount + " WinCount:" + myWinCount + " Coins : " + myBalance + " Claimed:" + claimed + " Unclaimed:" + unclaimed);
            if (cursor1 != null) cursor1.close();
            dbHelper.close();

            // Without a game ID nothing is sent, and updateResponse stays false.
            if (PrefPlayID.length() != 0) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (response.equals("NoServer")) {
                                Log.d("Update Response", " update No Server Response: " + response);
                                buildDialog(MainActivity.this, "Server Error", "Our Server is down for Maintenance.Please Try Later. Thanks for Understanding!").show();
                                updateResponse = false;
                            } else {
                                Log.d("Update Response", " Update Response: " + response);

                                // Only the exact body "Success" counts; any other text, including
                                // an empty one, sets false.
                                if (response.equals("Success")) {
                                    updateResponse = true;
                                } else {
                                    updateResponse = false;
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or timeout shows a toast and leaves updateResponse
                        // unchanged.
                        Toast.makeText(getApplicationContext(), "Unable to send your record to the server", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // These values are read from fields when Volley builds the request body,
                        // so they must be set before the request is queued, as the cursor loops
                        // above do.
                        Map<String, String> params = new HashMap<String, String>();
                        Log.d("OnBackPressed ", "Post details Reward: " + myRewardCount + " WeekScore:" + myWeekScore + " PlayCount:" + myPlayCount + " WinCount:" + myWinCount + " Coins : " + myBalance + " Claimed:" + claimed + " Unclaimed:" + unclaimed);
                        params.put("rewardcount", myRewardCount);
                        params.put("weekscore", myWeekScore);
                        params.put("playcount", myPlayCount);
                        params.put("wincount", myWinCount);
                        params.put("balance", myBalance);
                        params.put("bonus",myBonus);
                        params.put("winning",myWinning);
                        params.put("achclaimed", claimed);
                        params.put("achunclaimed", unclaimed);
                        params.put("gameid", PrefPlayID);
                        return params;
                    }

                };
                // Same single-attempt 20 s policy as the download requests.
                int MY_SOCKET_TIMEOUT_MS = 20000;
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        MY_SOCKET_TIMEOUT_MS,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                updateRequestQueue.add(stringRequest);
            }
        }
        return updateResponse;
    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; both calls are requests that
     * the VM may act on or ignore.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Installs the listener that restores full screen; the method only sets the listener and does
     * not change the visibility flags itself.
     */
    public void updateFullScreenUI() {
        Log.d("UpdateUI","In Update UI");
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.d("UpdateUI","In Listner UI");
                // A cleared FULLSCREEN bit means the status bar came back, for example after a
                // swipe. The flags are reapplied with IMMERSIVE_STICKY, so later swipes show the
                // bars only briefly.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.d("UpdateUI","In screen UI Zero");
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The back key leads into the quit flow instead of finishing this activity directly.
        CloseMyGame();
    }
    /**
     * Uploads the stats and, when UpdateRecordToServer returns true, stores DATAUPDATE "YES",
     * which makes later launches skip the server downloads in getMyDetails and checkAchivement. It
     * then asks for quit confirmation.
     */
    private void CloseMyGame() {
        Boolean updated = UpdateRecordToServer();
        if (updated) {
            Log.d("OnBackPressed", "updated Records" + updated);
            SharedPreferences prefs1 = MainActivity.this.getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefrenceEditor = prefs1.edit();
            prefrenceEditor.putString(getString(R.string.DATAUPDATE), "YES");
            prefrenceEditor.apply();
            prefrenceEditor.commit();
        } else {
            Log.d("OnBackPressed", "Cannot update Records" + updated);
        }

        // The confirmation cannot be dismissed. Yes releases the shared player and closes every
        // activity of the task; No just dismisses the dialog and leaves the screen as it was.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Do you Really Want to Quit ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mp.release();
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(MainActivity.this);
                    mp.release();
                }
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }
}
