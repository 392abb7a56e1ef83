package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

public class HomeTest extends Hosted {
    MainActivity home;

    @Before
    public void setUp() {
        home = Host.signIn("ann@mail.example", "Ann");
    }

    static String dialogText() {
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The app whose activity the system names as the top of the running task. */
    static void topTask(String packageName) {
        // Only topActivity is filled in, and the task list then holds this single task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The music player as a device's: a call that its state doesn't allow throws. */
    static void musicAsOnADevice() {
        // Acts on the current MainActivity.mp, so it must be called after the activity under test
        // has created its player.
        shadowOf(MainActivity.mp).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    }

    static String serverDetails() {
        // The reply is checked as text, e.g. for "playercoins":"777" once a quit has sent the
        // record.
        return Host.server.answer("getmydetails.php", Collections.singletonMap("gameid", "G1001"));
    }

    @Test
    public void laterStartsReadThePlayerFromSQLite() {
        // A new MainActivity must show the name changed in SQLite; clearing the call log first
        // proves it made no getmydetails.php request.
        new DBHelper(home).UpdatePlayerDetails("USERNAME", "Annie", "G1001");
        Host.server.calls.clear();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Annie", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertFalse(Host.server.calls.contains("getmydetails.php"));
    }

    @Test
    public void withoutNetworkADialogOffersOkToQuitAndRetryToRestart() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next start shows the No Internet Connection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialogText().contains("No Internet Connection"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button starts MainActivity again, which still finds no network and shows
        // the dialog again; the positive button then finishes it.
        MainActivity offline = Host.next();
        assertTrue(dialogText().contains("No Internet Connection"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(offline::isFinishing));
    }

    @Test
    public void muteTogglesTheMusic() {
        ImageView mute = (ImageView) home.findViewById(R.id.mute);
        // The first tap after sign-in leaves the music playing at volume 1 with the mute icon; the
        // second tap sets volume 0 and the unmute icon.
        mute.performClick();
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(R.mipmap.mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertEquals(1f, shadowOf(MainActivity.mp).getRightVolume(), 0f);
        mute.performClick();
        assertEquals(R.mipmap.unmute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertEquals(0f, shadowOf(MainActivity.mp).getRightVolume(), 0f);
    }

    @Test
    public void theMusicComesBackAfterAnotherAppWasOnTop() {
        // With another app named on top and a strict player, opening and closing the about screen
        // and then tapping mute must leave the music playing without a call in the wrong state.
        topTask("com.other.app");
        musicAsOnADevice();
        home.findViewById(R.id.about).performClick();
        Host.next().finish();
        Host.follow(3000);
        home.findViewById(R.id.mute).performClick();
        assertTrue(MainActivity.mp.isPlaying());
    }

    @Test
    public void aboutOpensAndItsBackArrowClosesIt() {
        home.findViewById(R.id.about).performClick();
        AboutGameActivity about = Host.next();
        about.findViewById(R.id.agoback).performClick();
        // The back arrow finishes the about screen itself; no system back is involved.
        assertTrue(about.isFinishing());
    }

    @Test
    public void quittingSendsTheRecordAndAsks() {
        new DBHelper(home).UpdatePlayerDetails("PLAYERCOINS", "777", "G1001");
        // The quit button posts the stored record before asking, so the server copy shows 777
        // chips while the Quit question is still open.
        home.findViewById(R.id.mgoback).performClick();
        assertTrue(Host.idleUntil(() -> serverDetails().contains("\"playercoins\":\"777\"")));
        assertTrue(dialogText().contains("Do you Really Want to Quit ?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(home::isFinishing));
    }

    @Test
    public void quittingWithYesLeavesTheReleasedMusicAlone() {
        // With this app on top, a second home screen quits with Yes. Destroying it afterwards must
        // find the player already released (END), and the strict player rejects any further call.
        topTask(home.getPackageName());
        ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
        musicAsOnADevice();
        later.get().findViewById(R.id.mgoback).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(later.get()::isFinishing));
        later.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MainActivity.mp).getState());
    }

    @Test
    public void anAnswerToAnEarlierQuitDoesNotStopLaterRecords() {
        home.findViewById(R.id.mgoback).performClick();
        // updateResponse turns true once the first quit's record has been answered. After No, a
        // second tap and a new home screen, the record with 777 chips must still reach the server.
        assertTrue(Host.idleUntil(() -> home.updateResponse));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        home.findViewById(R.id.mgoback).performClick();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        new DBHelper(home).UpdatePlayerDetails("PLAYERCOINS", "777", "G1001");
        later.findViewById(R.id.mgoback).performClick();
        assertTrue(Host.idleUntil(() -> serverDetails().contains("\"playercoins\":\"777\"")));
    }

    @Test
    public void signingOutClearsTheTablesAndPrefsAndReturnsToSignIn() {
        home.findViewById(R.id.bn_logout).performClick();
        assertTrue(Host.next() instanceof GoogleSignInActivity);
        // Sign-out empties both tables, clears the stored game id and sets PreviouslyStarted1 to
        // false; the default passed here is true, so a missing key would fail.
        assertEquals(0, new DBHelper(home).GetMyDetailsDB().getCount());
        assertEquals(0, new DBHelper(home).GetListOfAchivements().getCount());
        assertEquals("", prefs(home).getString(home.getString(R.string.GAMEIDPREF), ""));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("PreviouslyStarted1", true));
    }
}
