package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() throws IOException {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
    }

    @Test
    public void signingInShowsThePlayerAtHomeAndTheNextStartGoesStraightThere() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        assertEquals("Ann", ((TextView) home.findViewById(R.id.name)).getText().toString());
        assertEquals("ann@mail.example", ((TextView) home.findViewById(R.id.email)).getText().toString());
        assertEquals("G1001", prefs(home).getString(home.getString(R.string.GAMEIDPREF), ""));
        assertTrue(Host.idleUntil(() -> new DBHelper(home).GetListOfAchivements().getCount() == 3));

        GoogleSignInActivity again = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void aFailedSignInStaysOnTheSignInScreen() {
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_in_button).performClick();
        Host.answerSignIn(signIn, null, null);
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertEquals("", prefs(signIn).getString(signIn.getString(R.string.GAMEIDPREF), ""));
    }
}
