package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    @Before
    public void setUp() throws IOException {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void theVideosRewardLandsInTheBonusAndOnTheServerAndTheMusicGoesOn() {
        MainActivity home = Host.signIn("ann@mail.example", "Ann");
        View icon = home.findViewById(R.id.reward_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertTrue(Host.idleUntil(() -> HomeTest.serverDetails().contains("\"bonuscoins\":\"10\"")));
        assertEquals("10", ProfileTest.detail(home, "BONUSCOINS"));
        assertTrue(MainActivity.mp.isPlaying());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
