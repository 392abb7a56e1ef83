package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DailyMatchTest extends Hosted {
    static String screen(Activity activity) {
        return Host.texts(Host.screen(activity));
    }

    static int checks() {
        return Collections.frequency(Host.server.calls, "checkmatch.php");
    }

    /** Waits for the set on screen, then for the server to be polled twice. */
    static void played(DailyGameActivity set) {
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
        Host.idleUntil(() -> false, 1000);
        int polled = checks();
        Host.idleUntil(() -> false, 7000);
        assertEquals(polled, checks());
        set = Host.next(25000);
        assertTrue(loading.isFinishing());
        assertTrue(set instanceof DailyNextActivity);
        for (int n = 2; n <= 7; n++) {
            played(set);
            assertTrue(screen(set).startsWith("Set " + n + " of 7\n"));
            set.findViewById(R.id.dailycont).performClick();
            if (n < 7) {
                // the loading screen hands its extras on unchanged after 20 s; here they go straight on
                set = Host.launch(new Intent(set, DailyNextActivity.class).putExtras(Host.started(15000)));
            }
        }
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DailyMatchResultDialog));
        Dialog result = ShadowDialog.getLatestDialog();
        String texts = Host.texts(result.getWindow().getDecorView());
        assertTrue(texts, texts.matches("(?s)1\nAnn\n(\\d+\n){7}(Winner|Lost)\n2\nDealer\n(\\d+\n){7}(Winner|Lost)\n"));
        boolean won = ((TextView) result.findViewById(R.id.dpwinner1)).getText().toString().equals("Winner");
        assertEquals(won ? "1100" : "1000", detail(home, "PLAYERCOINS"));
        result.findViewById(R.id.playcont).performClick();
        assertTrue(Host.next() instanceof MainActivity);
        assertFalse(DailyGameActivity.mp.isPlaying());
    }

    @Test
    public void backOnTheLoadingScreenReturnsHomeAndNoSetFollows() {
        Host.signIn("ann@mail.example", "Ann");
        Activity loading = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DailyLoadingNextActivity.class)
                .putExtra("matchNumber", "M1001").putExtra("currentActive", "2"));
        loading.onBackPressed();
        assertTrue(Host.next() instanceof MainActivity);
        assertNull(Host.next(22000));
    }
}
