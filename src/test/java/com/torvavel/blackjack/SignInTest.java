/*
 * Covers the sign-in screen: a successful sign-in shows the account at home, stores the game id
 * and loads three achievements, and a later start skips straight to home. A failed answer keeps
 * the screen open with no game id stored, and the start flag alone, with no game id, still leaves
 * sign-in open.
 */
package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends Hosted {
    @Test
    public void signingInShowsThePlayerAtHomeAndTheNextStartGoesStraightThere() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        assertEquals("Ann", ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertEquals("ann@mail.example", ((TextView) home.findViewById(R.id.email)).getText().toString());
        assertEquals("G1001", prefs(home).getString(home.getString(R.string.GAMEIDPREF), ""));
        assertTrue(Host.idleUntil(() -> new DBHelper(home).GetListOfAchivements().getCount() == 3));

        // The game id is now stored, so a new sign-in screen finishes at once and hands over to
        // home.
        GoogleSignInActivity again = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void aFailedSignInStaysOnTheSignInScreen() {
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_in_button).performClick();
        // Answering with null account details is the failed case: a toast, and nothing stored.
        Host.answerSignIn(signIn, null, null);
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertEquals("", prefs(signIn).getString(signIn.getString(R.string.GAMEIDPREF), ""));
    }

    @Test
    public void theStartFlagWithoutAGameIdStillAsksToSignIn() {
        // Only the start flag is set; with no game id stored the screen must not finish.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PreviouslyStarted1", true).commit();
        assertFalse(Robolectric.buildActivity(GoogleSignInActivity.class).setup().get().isFinishing());
    }
}
