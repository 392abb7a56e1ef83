package com.torvavel.blackjack;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The system's finishAffinity in the host: every activity of the task finishes, not only the caller. */
@Implements(Activity.class)
public class ShadowTaskActivity extends ShadowActivity {
    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        Host.finishTask();
    }
}
