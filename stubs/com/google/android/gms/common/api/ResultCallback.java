// Stand-in for Google Play services GoogleApiClient (not served here): only the members the app calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
