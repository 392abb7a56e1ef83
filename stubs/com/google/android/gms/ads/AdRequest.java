// Stand-in for Google Mobile Ads (not served here): only the members the app calls. Every load
// succeeds, and showing a video reports it opened, rewarded with the ad unit's 10 coins, and closed,
// each on the main thread as the real SDK does.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
