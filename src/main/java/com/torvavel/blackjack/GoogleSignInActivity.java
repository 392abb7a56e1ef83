/*
 * Signs the player in with a Google account and registers them with the game server. A returning
 * player who has both the started flag and a stored game id goes straight to MainActivity without
 * a screen being shown. Otherwise the button starts the Google sign-in intent. A successful result
 * posts email, name and photo to the sign-in URL, and a non-empty reply is stored as the game id
 * before MainActivity opens. The flag and the id are written only after that reply.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code matched in onActivityResult to tell the sign-in result apart from other
     * results.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    Button signInButton;
    RequestQueue signInQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The started flag lives in the default preferences, while the game id lives in the app's
        // named preferences; both must be set to skip sign-in.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences prefs1 = getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        if (pref.getBoolean("PreviouslyStarted1", false) && !prefs1.getString(getString(R.string.GAMEIDPREF), "").isEmpty()) {
            OpenMainActivity();
            return;
        }
        // Must run before setContentView, as window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_google_sign_in);
        signInQueue = Volley.newRequestQueue(getApplicationContext());

        // The email is requested because it is sent to the server and stored locally after
        // sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // An account without a photo sends an empty string rather than null.
                String photo = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                SignInToServer(account.getEmail(), account.getDisplayName(), photo);
            } else {
                Toast.makeText(getApplicationContext(), "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void SignInToServer(final String email, final String username, final String profilepic) {
        StringRequest signInRequest = new StringRequest(Request.Method.POST, getString(R.string.SignInURL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("GSignin", "Game ID : " + response);
                // An empty reply counts as no game id: nothing is saved and the screen stays open
                // without a message.
                if (!response.isEmpty()) {
                    SharedPreferences.Editor prefrenceEditor = getSharedPreferences(getString(R.string.SHAREDPREF), Context.MODE_PRIVATE).edit();
                    // Trimmed so surrounding whitespace or a trailing newline from the server does
                    // not become part of the id.
                    prefrenceEditor.putString(getString(R.string.GAMEIDPREF), response.trim());
                    prefrenceEditor.putString(getString(R.string.DISPLAYGMAIL), email);
                    prefrenceEditor.putString(getString(R.string.MAILIDPREF), email);
                    // commit writes synchronously, so the id is stored before MainActivity starts
                    // and reads it.
                    prefrenceEditor.commit();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    // Set only here, after the id is saved, so the check in onCreate never skips
                    // sign-in on the flag alone.
                    editor.putBoolean("PreviouslyStarted1", Boolean.TRUE);
                    editor.commit();
                    OpenMainActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("username", username);
                params.put("profilepic", profilepic);
                return params;
            }
        };
        signInQueue.add(signInRequest);
    }

    private void OpenMainActivity() {
        startActivity(new Intent(GoogleSignInActivity.this, MainActivity.class));
        // Finishing removes this screen from the back stack, so back from MainActivity does not
        // return to sign-in.
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
