/*
 * Wraps one rewarded video ad for an activity. The constructor makes a Volley queue and registers
 * this object as the ad's listener, loadRewardedVideoAd asks for a video under videoID, and the ad
 * SDK's callbacks drive the rest. Once a video has loaded, the reward image is made visible and
 * showRewardedVideo can play it. A granted reward is added to the stored player's BONUSCOINS and
 * posted to rewardURL with gameID. Closing the video hides the image, restarts the home music and
 * loads the next video.
 */
package com.torvavel.blackjack;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and shows the home screen's rewarded video: the reward icon shows once a video is loaded,
 * and the reward is added to the player's bonus coins and sent to the server.
 */
public class RewardVideoActivity implements RewardedVideoAdListener {
    /**
     * The ad instance that MobileAds gives for the activity; every callback below arrives here
     * because of the listener set in the constructor.
     */
    private RewardedVideoAd mRewardedVideoAd;
    Activity rewardActivity;
    ImageView rewardImage;
    String videoID, rewardURL, gameID;
    RequestQueue rewardQueue;

    public RewardVideoActivity(Activity activity, ImageView rewardImage, String videoID, String rewardURL, String gameID) {
        this.rewardActivity = activity;
        this.rewardImage = rewardImage;
        this.videoID = videoID;
        this.rewardURL = rewardURL;
        this.gameID = gameID;
        rewardQueue = Volley.newRequestQueue(activity.getApplicationContext());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        // Must be set before loadAd, or onRewardedVideoAdLoaded would not reach this object and
        // the icon would stay hidden.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(videoID, new AdRequest.Builder().build());
    }

    public void showRewardedVideo() {
        // A tap before any video has loaded does nothing rather than show an empty ad.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        rewardImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Kept final because the anonymous request's getParams reads it later, when Volley builds
        // the POST body.
        final String amount = Integer.toString(reward.getAmount());
        DBHelper dbHelper = new DBHelper(rewardActivity);
        Cursor cursor = dbHelper.GetMyDetailsDB();
        // With no stored player row the local coins stay unchanged, but the reward is still
        // posted; e.g. BONUSCOINS "40" plus a reward of 10 stores "50".
        if (cursor.moveToFirst()) {
            int bonus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("BONUSCOINS"))) + reward.getAmount();
            dbHelper.UpdatePlayerDetails("BONUSCOINS", Integer.toString(bonus), gameID);
        }
        cursor.close();
        dbHelper.close();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, rewardURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Rewarded", "Reward Response: " + response);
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
                params.put("reward", amount);
                return params;
            }
        };
        rewardQueue.add(stringRequest);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Stays hidden until the load started below calls onRewardedVideoAdLoaded again.
        rewardImage.setVisibility(View.INVISIBLE);
        // MainActivity.mp is the home screen's static music player, resumed once the video closes.
        MainActivity.mp.start();
        loadRewardedVideoAd();
    }
}
