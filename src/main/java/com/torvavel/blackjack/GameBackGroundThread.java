/*
 * Polls a server every 3 seconds about a match, using one static Timer shared by all instances.
 * The constructor stores the URL, the ids, the queue and the flags, and several of these live in
 * static fields. CheckingServerThread cancels any running timer and starts a new one. Each tick
 * posts the game and match ids while polling is enabled and no bad reply has been seen. An empty
 * reply, or one that does not split into exactly three pipe-separated fields, clears the flag, so
 * the next tick cancels the timer.
 */
package com.torvavel.blackjack;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GameBackGroundThread {

    private  String checkThreadURL;
    /**
     * A cancelled Timer cannot schedule new tasks, so CheckingServerThread replaces it rather than
     * reusing it.
     */
    public static Timer timer = new Timer();
    /**
     * Static, so constructing another instance overwrites these flags for a timer that is already
     * running.
     */
    private static boolean dailyThreadphp, dailyThreadcheckturn, dailyThreademptyResponse, inNextMatch;
    public Activity DailyBackThreadActivity;
    public String timerMatchID, TimerPrefGameID;
    RequestQueue dailyThreadRequestQueue;

    //Constructor
    GameBackGroundThread(Activity activity,String url, boolean php, String matchID, String PrefGameID, RequestQueue queue, boolean nextMatch) {
        this.DailyBackThreadActivity = activity;
        this.checkThreadURL = url;
        dailyThreadphp = php;
        timerMatchID = matchID;
        TimerPrefGameID = PrefGameID;
        dailyThreadRequestQueue = queue;
        inNextMatch = nextMatch;
    }

    public void CheckingServerThread() {
        timer.cancel();
        timer = new Timer();
        // Reset before scheduling so the first tick, which runs immediately, sends a request.
        dailyThreademptyResponse = true;
        timer.schedule(new BackTimer(), 0, 3000);
    }

    public void checkDB(final String matchNumber, final String gamerNumber) {

        Log.d("backcheck", "run: checkDB : " + matchNumber + " : " + gamerNumber + " : " + inNextMatch);
        // While inNextMatch is set, ticks keep running but send nothing.
        if (!inNextMatch) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, checkThreadURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("backcheck", "run: response" + response);
                    Log.d("backcheck", "run: response" + response);
                    if ((!response.equalsIgnoreCase("")) && (!response.equalsIgnoreCase(null))) {
                        String[] fields = response.split("\\|");
                        // A reply such as "a|b|c" keeps polling; "a|b" stops it on the next tick.
                        if (3 == fields.length) {
                            Log.d("runner", "run:Strings " + fields[0] + fields[1] + fields[2]);
                            Log.d("backcheck", "run: in return" + fields.length);

                        } else {
                            dailyThreademptyResponse = false;
                        }
                    } else {
                        dailyThreademptyResponse = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    param.put("gameid", gamerNumber);
                    param.put("matchid", matchNumber);

                    return param;
                }
            };
            int socketTimeout = 40000;
            // Waits up to 40 seconds with up to 2 retries, so replies can arrive after later
            // 3-second ticks have queued more requests.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // The tag lets callers cancel all pending checks with cancelAll("CHECK").
            stringRequest.setTag("CHECK");
            dailyThreadRequestQueue.add(stringRequest);
        }
    }

    public class BackTimer extends TimerTask {
        public void run() {
            if (dailyThreadphp && dailyThreademptyResponse) {

                Log.d("backcheck", "run: testing");
                // If either id is empty the tick skips the request, but the timer keeps running.
                if (!timerMatchID.equals("") && (!TimerPrefGameID.equals(""))) {
                    checkDB(timerMatchID, TimerPrefGameID);
                } else {
                    Log.d("backcheck", "Inside empty");
                }
            } else {
                // Stops all future ticks once polling is turned off or a bad reply has been seen.
                timer.cancel();
                timer.purge();
            }
        }
    }
}
