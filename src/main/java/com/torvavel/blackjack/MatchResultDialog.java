/*
 * Shows the end-of-match table for the players in the result list and plays each player's cards
 * face-down before flipping them to their faces. Each list entry fills one of six fixed layout
 * rows. The row whose playid matches the stored gamer ID also plays a horn on "Burst". On "Winner"
 * it adds to that player's win count and coins in the local database. The two buttons open the
 * next screen, stop the toss screen's shared player and close the dialog. The request queue lives
 * from onCreate to onStop.
 */
package com.torvavel.blackjack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchResultDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Read from shared preferences in createDisplay and compared with each row's "playid" to find
	 * the local player's row.
	 */
	public String GamerID;
	public Activity c;
	/**
	 * Each map is read by the keys "playername", "cardcount", "winner", "winamount", "playid" and
	 * "cardhand". List index i picks layout row i.
	 */
	ArrayList<HashMap<String, String>> MatchResultList;
	public ImageView playCont, backout;
	String matchPlayerID, matchPlaycount;
	private String matchID = "f9ZCLY";
	RequestQueue fetchResulQueue;
	/**
	 * The next four arrays run in parallel: index i holds the view IDs of player i's row.
	 */
	private final int[] playidarr = { R.id.pno1, R.id.pno2, R.id.pno3,
			R.id.pno4, R.id.pno5, R.id.pno6 };
	private final int[] playername = { R.id.dsiplayplayer1,
			R.id.dsiplayplayer2, R.id.dsiplayplayer3, R.id.dsiplayplayer4,
			R.id.dsiplayplayer5, R.id.dsiplayplayer6 };
	private final int[] countarr = { R.id.pcardval1, R.id.pcardval2,
			R.id.pcardval3, R.id.pcardval4, R.id.pcardval5, R.id.pcardval6 };
	private final int[] winarray = { R.id.pwinner1, R.id.pwinner2,
			R.id.pwinner3, R.id.pwinner4, R.id.pwinner5, R.id.pwinner6 };
	/**
	 * Row i holds player i's ten card slots, so card j of player i is drawn in cardrows[i][j].
	 */
	private final int[][] cardrows = {
			{ R.id.p1card1, R.id.p1card2, R.id.p1card3, R.id.p1card4,
					R.id.p1card5, R.id.p1card6, R.id.p1card7, R.id.p1card8,
					R.id.p1card9, R.id.p1card10 },
			{ R.id.p2card1, R.id.p2card2, R.id.p2card3, R.id.p2card4,
					R.id.p2card5, R.id.p2card6, R.id.p2card7, R.id.p2card8,
					R.id.p2card9, R.id.p2card10 },
			{ R.id.p3card1, R.id.p3card2, R.id.p3card3, R.id.p3card4,
					R.id.p3card5, R.id.p3card6, R.id.p3card7, R.id.p3card8,
					R.id.p3card9, R.id.p3card10 },
			{ R.id.p4card1, R.id.p4card2, R.id.p4card3, R.id.p4card4,
					R.id.p4card5, R.id.p4card6, R.id.p4card7, R.id.p4card8,
					R.id.p4card9, R.id.p4card10 },
			{ R.id.p5card1, R.id.p5card2, R.id.p5card3, R.id.p5card4,
					R.id.p5card5, R.id.p5card6, R.id.p5card7, R.id.p5card8,
					R.id.p5card9, R.id.p5card10 },
			{ R.id.p6card1, R.id.p6card2, R.id.p6card3, R.id.p6card4,
					R.id.p6card5, R.id.p6card6, R.id.p6card7, R.id.p6card8,
					R.id.p6card9, R.id.p6card10 } };
	int cardIndex;
	DBHelper dbHelper;
	/**
	 * Key looked up in the default preferences to decide whether the horn plays. When no value is
	 * stored, the default true lets it play.
	 */
	public String PREF_NAME;
	/** Releases a sound's player once it has played. */
	static final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.release();
		}
	};
	/**
	 * Keeps the activity for starting intents and reading resources. The rows are filled later,
	 * from onCreate.
	 */
	public MatchResultDialog(Activity a,
			ArrayList<HashMap<String, String>> MatchResultList) {
		super(a);
		this.c = a;
		this.MatchResultList = MatchResultList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together with the empty onBackPressed, this leaves the two buttons as the only way out.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.webdesign);
		playCont = findViewById(R.id.playcont);
		backout = findViewById(R.id.playscr);
		playCont.setOnClickListener(this);
		backout.setOnClickListener(this);

		fetchResulQueue = Volley.newRequestQueue(c);
		createDisplay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playcont:
			Intent ibetint = new Intent(c, InstantBetActivity.class);
			c.startActivity(ibetint);
			InstantTossActivity.mp.stop();
			dismiss();
			break;
		case R.id.playscr:
			Intent iplayscrint = new Intent(c,
					PlayScreenActivity.class);
			c.startActivity(iplayscrint);
			InstantTossActivity.mp.stop();
			dismiss();
			break;
		default:
			break;
		}
		dismiss();
	}

	/**
	 * Loads the local win totals first, because a "Winner" row adds to them. Then fills one row
	 * per list entry and starts the card flips.
	 */
	void createDisplay() {
		SharedPreferences settings = c.getSharedPreferences(c.getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
		GamerID = settings.getString(c.getString(R.string.GAMEIDPREF), "");
		String mycount = "0";
		String myamt = "0";
		dbHelper = new DBHelper(c);
		Cursor dbCursor = dbHelper.GetMyDetailsDB();
		// The loop keeps the last row's values. With no cursor or no rows, both totals stay "0".
		if (dbCursor != null) {
			Log.d("WinDialogue"	, "Details Count : " + dbCursor.getCount());
			if (dbCursor.getCount() != 0) {
				while (dbCursor.moveToNext()) {
					mycount = dbCursor.getString(dbCursor.getColumnIndex("WINCOUNT"));
					myamt = dbCursor.getString(dbCursor.getColumnIndex("WINNINGCOINS"));
					Log.d("WinDialogue ", "WinDialogue details : " + mycount + " : " + myamt);
				}
			}
		}
		if (dbCursor != null) dbCursor.close();
		Log.d("display size : ",Integer.toString(MatchResultList.size()));
		for (int i = 0; i < MatchResultList.size(); i++) {
			HashMap<String, String> map = MatchResultList.get(i);
			TextView textView = findViewById(playername[i]);
			textView.setVisibility(View.VISIBLE);
			textView.setText(map.get("playername"));
			textView = findViewById(countarr[i]);
			textView.setVisibility(View.VISIBLE);
			textView.setText(map.get("cardcount"));
			textView = findViewById(winarray[i]);
			textView.setVisibility(View.VISIBLE);
			String matchwin = map.get("winner");
			String matchwinamt = map.get("winamount");
			textView.setText(matchwin);
			String playid = map.get("playid");
			// Only the local player's row triggers sounds and database writes. The other rows are
			// display only.
			if (GamerID.equals(playid)) {
				Log.d("MatchDialog", "In Gameer Test");
				if(matchwin.equals("Burst")){
					MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.fail_horn);
					SharedPreferences soundSettings = PreferenceManager.getDefaultSharedPreferences(getContext());
					boolean playSound = soundSettings.getBoolean(PREF_NAME, true);
					if (playSound){
						mp.setOnCompletionListener(releaseWhenDone);
						mp.start();
					}
					else{
						// With sound off, the player is created and released without ever
						// starting.
						mp.setVolume(0,0);
						mp.release();
					}
				}
				if(matchwin.equals("Winner"))
				{
					Log.d("MatchWin","matchwin"+mycount);
					// Example: stored WINCOUNT "3", WINNINGCOINS "150" and winamount "50" give "4"
					// and "200". Integer.parseInt throws NumberFormatException if any of these is
					// not a decimal integer.
					int mycount1 = Integer.parseInt(mycount) + 1;
					int myamt1 = Integer.parseInt(myamt) + Integer.parseInt(matchwinamt);
					Log.d("MatchWin","matchwin"+mycount + "Inc : " + mycount1 + " Coins : " + myamt1);
					String counttmpStr = Integer.toString(mycount1);
					String amttmpstr = Integer.toString(myamt1);
					dbHelper.UpdatePlayerDetails("WINCOUNT", counttmpStr,GamerID);
					// The clap plays only when the coins update reports success. The result of the
					// count update is not checked.
					if(dbHelper.UpdatePlayerDetails("WINNINGCOINS", amttmpstr,GamerID)){
						Log.d("MatchWin","updated successfully");
						MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.clap);
						mp.setOnCompletionListener(releaseWhenDone);
						mp.start();
					}
					dbHelper.close();

				}
			}
			// The hand is split on a literal pipe, so "a|b|c" gives three cards. The log line
			// reads cards[1], so the hand needs at least two entries.
			String[] cards = map.get("cardhand").split("\\|");
			Log.d("results",
					"String hand " + cards[0] + " " + cards[1]);
			textView = findViewById(playidarr[i]);
			textView.setVisibility(View.VISIBLE);
			matchPlaycount = map.get("cardcount");
			Log.d("cardcount", matchPlaycount);

			// Each slot first shows the deck image, then flips to its own card.
			for (cardIndex = 0; cardIndex < cards.length; cardIndex++) {
				ImageView cardView = findViewById(cardrows[i]
						[cardIndex]);
				cardView.setVisibility(View.VISIBLE);
				cardView.setImageResource(R.drawable.deck);
				// Android resource names are lowercase, so the card name is lowered before the
				// lookup. It is final so the listener can capture it.
				final String cardlower = cards[cardIndex].toLowerCase();

				// Flip the card: shrink the back, swap in the face, then grow it again
				ObjectAnimator oa1 = ObjectAnimator.ofFloat(cardView, "scaleX",
						1f, 0f);
				ObjectAnimator oa2 = ObjectAnimator.ofFloat(cardView, "scaleX",
						0f, 1f);
				oa1.setInterpolator(new DecelerateInterpolator());
				oa2.setInterpolator(new AccelerateDecelerateInterpolator());

				// The face is swapped in only at the end of the shrink, while the view is zero
				// wide. The grow animation is started from here, so it always follows the swap.
				oa1.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationEnd(animation);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// getIdentifier returns 0 when no drawable has that name.
						int resID = c.getResources().getIdentifier(cardlower,
								"drawable", c.getPackageName());
						Log.d("results", "String loop" + resID + " : "
								+ cardlower);
						cardView.setImageResource(resID);
						oa2.start();
					}
				});

				oa1.start();
			}
		}
		if(dbHelper != null)
			dbHelper.close();
	}

	/**
	 * Returns a non-cancelable builder whose whole title is coloured red by a span. Its Ok button
	 * dismisses this result dialog, not just the alert.
	 */
	public AlertDialog.Builder buildDialog(Context c, String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setCancelable(false);

		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
		ssBuilder.setSpan(fgcspan, 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(ssBuilder);
		builder.setMessage(message);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dismiss();
					}
				});
		return builder;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the queue created in onCreate, so it does not keep dispatching after the dialog
		// stops.
		fetchResulQueue.stop();
	}

	@Override
	public void onBackPressed() {

	}

}
