package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DailyMatchTest extends Hosted {
    /**
     * The texts of the window on top, the dialog when one shows, one per line.
     */
    static String screen(Activity activity) {
        return Host.texts(Host.screen(activity));
    }

    static int checks() {
        return Collections.frequency(Host.server.calls, "checkmatch.php");
    }

    /** Waits for the set on screen, then for the server to be polled twice. */
    static void played(DailyGameActivity set) {
        // A set counts as played only once its continue button is enabled and at least two more
        // polls have arrived since this call began.
        int before = checks();
        assertTrue(Host.idleUntil(() -> set.findViewById(R.id.dailycont).isEnabled() && checks() >= before + 2));
    }

    @Test
    public void aDailyMatchPlaysSevenSetsPollingTheServerAndShowsTheResult() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        home.findViewById(R.id.play_game).performClick();
        Host.next().findViewById(R.id.dailymatch).performClick();
        DailyGameActivity set = Host.next();
        played(set);
        assertTrue(screen(set).startsWith("Set 1 of 7\nCount : "));
        set.findViewById(R.id.dailycont).performClick();
        Activity loading = Host.next();
        // After one second on the loading screen the poll count must not grow for seven more
        // seconds, so no checkmatch.php call is made while it waits.
        Host.idleUntil(() -> false, 1000);
        int polled = checks();
        Host.idleUntil(() -> false, 7000);
        assertEquals(polled, checks());
        // The loading screen starts the next set within 25 s and finishes itself; later sets are
        // DailyNextActivity, not another DailyGameActivity.
        set = Host.next(25000);
        assertTrue(loading.isFinishing());
        assertTrue(set instanceof DailyNextActivity);
        for (int n = 2; n <= 7; n++) {
            played(set);
            assertTrue(screen(set).startsWith("Set " + n + " of 7\n"));
            set.findViewById(R.id.dailycont).performClick();
            // After the seventh set nothing is launched; the test waits for the result dialog
            // instead.
            if (n < 7) {
                // the loading screen hands its extras on unchanged after 20 s; here they go straight on
                set = Host.launch(new Intent(set, DailyNextActivity.class).putExtras(Host.started(15000)));
            }
        }
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DailyMatchResultDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        String texts = Host.texts(result.getWindow().getDecorView());
        // Two rows, each with position, name, seven set counts and Winner or Lost; Ann's row comes
        // first.
        assertTrue(texts, texts.matches("(?s)1\nAnn\n(\\d+\n){7}(Winner|Lost)\n2\nDealer\n(\\d+\n){7}(Winner|Lost)\n"));
        boolean won = ((TextView) result.findViewById(R.id.dpwinner1)).getText().toString().equals("Winner");
        // The 1000 starting chips gain the 100 win only when Ann's row says Winner.
        assertEquals(won ? "1100" : "1000", detail(home, "PLAYERCOINS"));
        result.findViewById(R.id.playcont).performClick();
        assertTrue(Host.next() instanceof MainActivity);
        // Continuing from the result leads home with the daily match's music stopped.
        assertFalse(DailyGameActivity.mp.isPlaying());
    }

    @Test
    public void backOnTheLoadingScreenReturnsHomeAndNoSetFollows() {
        Host.signIn("ann@mail.example", "Ann");
        Activity loading = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DailyLoadingNextActivity.class)
                .putExtra("matchNumber", "M1001").putExtra("currentActive", "2"));
        loading.onBackPressed();
        assertTrue(Host.next() instanceof MainActivity);
        // 22 s is longer than the loading screen's 20 s wait, so a next set it had scheduled would
        // have started by then.
        assertNull(Host.next(22000));
    }

    @Test
    public void theResultAddsTheSignedInPlayersWinToTheChipsOnly() throws JSONException {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        // Both rows share the same seven set counts; only winner and winamount differ between the
        // two dialogs.
        String sets = ",set1:17,set2:18,set3:19,set4:20,set5:21,set6:0,set7:17";
        new DailyMatchResultDialog(home, InstantTossActivity.ResultList(new JSONArray("[{playid:G1001,playername:Ann" + sets
                + ",winner:Winner,winamount:100},{playid:dealer,playername:Dealer" + sets + ",winner:Lost,winamount:0}]"),
                DailyGameActivity.RESULT_KEYS)).show();
        new DailyMatchResultDialog(home, InstantTossActivity.ResultList(new JSONArray("[{playid:G1001,playername:Ann" + sets
                + ",winner:Lost,winamount:0},{playid:dealer,playername:Dealer" + sets + ",winner:Winner,winamount:100}]"),
                DailyGameActivity.RESULT_KEYS)).show();
        // Only the first dialog, where G1001 wins 100, adds to the chips: 1000 + 100 = 1100. The
        // dealer's 100 in the second dialog adds nothing.
        assertEquals("1100", detail(home, "PLAYERCOINS"));
    }

    @Test
    public void pollingEndsOnceTheServerNoLongerHoldsTheMatch() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        new GameBackGroundThread(home, home.getString(R.string.CheckMatchURL), true, "M404", "G1001",
                Volley.newRequestQueue(home), false).CheckingServerThread();
        assertTrue(Host.idleUntil(() -> checks() == 1));
        Host.idleUntil(() -> false, 7000);
        assertEquals(1, checks());
    }
}
