// Stand-in for Google Mobile Ads (not served here): only the members the app calls. Every load
// succeeds, and showing a video reports it opened, rewarded with the ad unit's 10 coins, and closed,
// each on the main thread as the real SDK does.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    static final int UNIT_REWARD = 10;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewarded(new RewardItem(UNIT_REWARD));
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
