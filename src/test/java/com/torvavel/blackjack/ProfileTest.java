/*
 * Checks the profile screen and the daily reward screen opened from it: the figures and
 * achievements shown, claiming an achievement's reward, claiming each day's reward once, and
 * opening the reward screen with no stored reward count. setUp gives the server's player one win
 * before signing in, then waits for the achievement list, so each test starts with the first row
 * claimable and the others not. Bonus changes are read back with detail on the home activity.
 */
package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends Hosted {
    MainActivity home;

    @Before
    public void setUp() {
        serverPlayer("wincount", "1"); // a player who has won one match: the first achievement waits to be claimed
        home = Host.signIn("ann@mail.example", "Ann");
        // The list arrives after sign-in returns, so reading it at once could find fewer than the
        // three rows the tests index.
        Host.idleUntil(() -> new DBHelper(home).GetListOfAchivements().getCount() == 3);
    }

    PlayerDetailsActivity openProfile() {
        home.findViewById(R.id.prof_pic).performClick();
        return Host.next();
    }

    static View claim(ListView list, int row) {
        // Robolectric does no layout pass by itself; without populateItems the list has no child
        // views and getChildAt gives null.
        shadowOf(list).populateItems();
        return list.getChildAt(row).findViewById(R.id.achclaim);
    }

    @Test
    public void theProfileShowsTheStoredFiguresAndAchievements() {
        PlayerDetailsActivity profile = openProfile();
        String texts = Host.texts(profile.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Ann\nChips : 1000\nBonus : 0\nWinnings : 0\nPlayed : 0\nWon : 1\n"));
        assertTrue(texts, texts.contains("Win 5 matches\n50\n"));
        assertEquals(3, ((ListView) profile.findViewById(R.id.achlist)).getAdapter().getCount());
        profile.findViewById(R.id.pgoback).performClick();
        assertTrue(profile.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void onlyAnUnclaimedAchievementCanBeClaimedAndItsRewardIsAdded() {
        ListView list = (ListView) openProfile().findViewById(R.id.achlist);
        // Row 1 needs five wins and the player has one, so its button starts disabled.
        assertFalse(claim(list, 1).isEnabled());
        claim(list, 0).performClick();
        assertEquals("10", detail(home, "BONUSCOINS"));
        assertFalse(claim(list, 0).isEnabled());
        // A row view built fresh from the adapter must be disabled too, so the claim has to be in
        // the adapter's data and not only on the clicked view.
        assertFalse(((BaseAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.achclaim).isEnabled());
        ListView reopened = (ListView) openProfile().findViewById(R.id.achlist);
        assertFalse(claim(reopened, 0).isEnabled());
    }

    @Test
    public void eachDaysRewardIsClaimedOnceAndAddsToTheBonusThatWasThere() {
        openProfile().findViewById(R.id.dailyreward).performClick();
        DailyRewardActivity today = Host.next();
        today.findViewById(R.id.rewimg1).performClick();
        assertEquals("1", detail(home, "BONUSCOINS"));

        DailyRewardActivity again = Robolectric.buildActivity(DailyRewardActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.rewimg1).isEnabled());
        assertFalse(again.findViewById(R.id.rewimg2).isEnabled());

        // Setting the bonus to 11 before the next day's claim shows that the reward is added
        // rather than set: 11 + 2 gives 13.
        new DBHelper(home).UpdatePlayerDetails("BONUSCOINS", "11", "G1001");
        prefs(home).edit().putString(home.getString(R.string.GAMEDATE), "2026/01/01 ").commit();
        DailyRewardActivity nextDay = Robolectric.buildActivity(DailyRewardActivity.class).setup().get();
        nextDay.findViewById(R.id.rewimg2).performClick();
        assertEquals("13", detail(home, "BONUSCOINS"));
    }

    @Test
    public void theDailyRewardOpensWithNoStoredRewardCount() {
        prefs(home).edit().remove(home.getString(R.string.REWARDCOUNT)).commit();
        DailyRewardActivity rewards = Robolectric.buildActivity(DailyRewardActivity.class).setup().get();
        assertFalse(rewards.isFinishing());
    }
}
