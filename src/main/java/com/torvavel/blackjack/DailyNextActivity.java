package com.torvavel.blackjack;

/** The next set of a daily match: DailyGameActivity reads the extras "matchNumber" and "currentActive". */
public class DailyNextActivity extends DailyGameActivity {
}
