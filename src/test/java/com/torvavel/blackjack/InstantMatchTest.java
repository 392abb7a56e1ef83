/*
 * Plays instant matches from the home screen. openBets signs in and opens the bet screen. bet
 * places a 10-chip bet, follows to the next screen, waits for the result dialog and lets two more
 * seconds of main-looper time pass before returning it. The tests check the chips taken and
 * credited, the cards shown and where the result's buttons lead. They also check that a bet above
 * the balance is refused and that the result dialog credits only the signed-in player's win.
 */
package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InstantMatchTest extends Hosted {
    static InstantBetActivity openBets() {
        Host.signIn("ann@mail.example", "Ann").findViewById(R.id.play_game).performClick();
        Host.next().findViewById(R.id.instantmatch).performClick();
        return Host.next();
    }

    static Dialog bet(InstantBetActivity bets) {
        bets.findViewById(R.id.bet10).performClick();
        Host.next();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MatchResultDialog);
        // Moves looper time on two seconds so that delayed work runs before the caller reads the
        // dialog; after that the first card no longer shows the deck image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aBetShowsBothHandsAndTheirWinnersAndCreditsAWin() {
        InstantBetActivity bets = openBets();
        Dialog result = bet(bets);
        // The 1000 starting chips less the 10 bet give 990, whatever the outcome.
        assertEquals("990", detail(bets, "PLAYERCOINS"));
        assertEquals("Ann", text(result, R.id.dsiplayplayer1));
        assertEquals("Dealer", text(result, R.id.dsiplayplayer2));
        assertFalse(text(result, R.id.pcardval2).isEmpty());
        boolean won = text(result, R.id.pwinner1).equals("Winner");
        // A win counts once and credits 20, twice the 10 bet; a loss leaves both columns at 0.
        assertEquals(won ? "1" : "0", detail(bets, "WINCOUNT"));
        assertEquals(won ? "20" : "0", detail(bets, "WINNINGCOINS"));
        ImageView firstCard = (ImageView) result.findViewById(R.id.p1card1);
        assertNotEquals(R.drawable.deck, shadowOf(firstCard.getDrawable()).getCreatedFromResId());

        result.findViewById(R.id.playcont).performClick();
        assertFalse(InstantTossActivity.mp.isPlaying());
        Dialog again = bet(Host.next());
        again.findViewById(R.id.playscr).performClick();
        assertTrue(Host.next() instanceof PlayScreenActivity);
    }

    @Test
    public void aBetAboveTheChipsIsRefused() {
        // Ann's server balance is set to 50 before sign-in, so the stored chips are 50 and a 100
        // bet exceeds them; nothing is taken and the bet screen stays open.
        serverPlayer("balance", "50");
        InstantBetActivity bets = openBets();
        bets.findViewById(R.id.bet100).performClick();
        assertEquals("Not enough chips for this bet", ShadowToast.getTextOfLatestToast());
        assertEquals("50", detail(bets, "PLAYERCOINS"));
        assertFalse(bets.isFinishing());
    }

    @Test
    public void theResultCreditsTheSignedInPlayersWinOnly() throws JSONException {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        new MatchResultDialog(home, InstantTossActivity.ResultList(new JSONArray("[{playid:G1001,playername:Ann,cardhand:'sa|sk',"
                + "cardcount:21,winner:Winner,winamount:20},{playid:dealer,playername:Dealer,cardhand:'h10|h9',cardcount:19,"
                + "winner:Lost,winamount:0}]"), InstantTossActivity.RESULT_KEYS)).show();
        new MatchResultDialog(home, InstantTossActivity.ResultList(new JSONArray("[{playid:G1001,playername:Ann,cardhand:'s9|sk|s5',"
                + "cardcount:24,winner:Burst,winamount:0},{playid:dealer,playername:Dealer,cardhand:'h10|h9',cardcount:19,"
                + "winner:Winner,winamount:40}]"), InstantTossActivity.RESULT_KEYS)).show();
        // The first dialog credits G1001's 20 and one win. In the second, G1001 is Burst and the
        // dealer's 40 is not added, so the totals stay 1 and 20.
        assertEquals("1", detail(home, "WINCOUNT"));
        assertEquals("20", detail(home, "WINNINGCOINS"));
    }
}
