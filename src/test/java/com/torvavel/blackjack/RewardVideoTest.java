/*
 * Taps the home screen's reward icon and checks that the video's 10-coin reward reaches both the
 * server's player details and the local bonus, while the music keeps playing and the icon stays
 * visible.
 */
package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class RewardVideoTest extends Hosted {
    @Test
    public void theVideosRewardLandsInTheBonusAndOnTheServerAndTheMusicGoesOn() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        View icon = home.findViewById(R.id.reward_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertTrue(Host.idleUntil(() -> HomeTest.serverDetails().contains("\"bonuscoins\":\"10\"")));
        assertEquals("10", detail(home, "BONUSCOINS"));
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
