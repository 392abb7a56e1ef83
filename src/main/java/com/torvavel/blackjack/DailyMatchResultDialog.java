/*
 * Shows a non-cancellable dialog with up to six players' per-set scores and winner labels for a
 * daily match, and adds the win amount to the local player's coins. createDisplay reads the
 * player's game ID from shared preferences and the current coins from DBHelper. It then fills one
 * row of views for each list entry, by index. When a row's playid matches the local ID, it plays a
 * clap or horn through the static mp2, and on a win writes the summed coins back to the database.
 * The play button stops DailyGameActivity's music, opens MainActivity and finishes the host
 * activity.
 */
package com.torvavel.blackjack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public  class DailyMatchResultDialog extends Dialog implements
        View.OnClickListener {

    private String matchID="f9ZCLY";
    public String dailyGamerID;
    public Activity dailyResultActivity;
    /**
     * Holds the clip for the latest clap or horn; each clip gets MatchResultDialog.releaseWhenDone
     * as its completion listener.
     */
    public static MediaPlayer mp2;
    public ImageView dailyplayCont;
    String matchPlayerID,matchPlaycount;
    int matchCount;
    DBHelper dbHelper;
    /**
     * Each entry maps the keys playername, set1 to set7, winner, winamount and playid to strings
     * for one player row.
     */
    ArrayList<HashMap<String,String >>DailyMatchResultList;
    /**
     * Row i uses index i of each of these six-element view-ID arrays, so the result list must hold
     * no more than six entries.
     */
    private final int[] playidarr={R.id.dpno1, R.id.dpno2, R.id.dpno3, R.id.dpno4,R.id.dpno5,R.id.dpno6};
    private final int[] playername={R.id.dailydsiplayplayer1, R.id.dailydsiplayplayer2, R.id.dailydsiplayplayer3, R.id.dailydsiplayplayer4,R.id.dailydsiplayplayer5,R.id.dailydsiplayplayer6};

    private final int[] set1={R.id.p1set1txt, R.id.p2set1txt, R.id.p3set1txt, R.id.p4set1txt,R.id.p5set1txt,R.id.p6set1txt};
    private final int[] set2={R.id.p1set2txt, R.id.p2set2txt, R.id.p3set2txt, R.id.p4set2txt,R.id.p5set2txt,R.id.p6set2txt};
    private final int[] set3={R.id.p1set3txt, R.id.p2set3txt, R.id.p3set3txt, R.id.p4set3txt,R.id.p5set3txt,R.id.p6set3txt};
    private final int[] set4={R.id.p1set4txt, R.id.p2set4txt, R.id.p3set4txt, R.id.p4set4txt,R.id.p5set4txt,R.id.p6set4txt};
    private final int[] set5={R.id.p1set5txt, R.id.p2set5txt, R.id.p3set5txt, R.id.p4set5txt,R.id.p5set5txt,R.id.p6set5txt};
    private final int[] set6={R.id.p1set6txt, R.id.p2set6txt, R.id.p3set6txt, R.id.p4set6txt,R.id.p5set6txt,R.id.p6set6txt};
    private final int[] set7={R.id.p1set7txt, R.id.p2set7txt, R.id.p3set7txt, R.id.p4set7txt,R.id.p5set7txt,R.id.p6set7txt};

    private final int[] winarray={R.id.dpwinner1, R.id.dpwinner2, R.id.dpwinner3, R.id.dpwinner4,R.id.dpwinner5,R.id.dpwinner6};


    /**
     * The activity supplies the preferences and database, starts MainActivity and is finished when
     * the player continues.
     */
    public DailyMatchResultDialog(Activity activity,  ArrayList<HashMap<String,String>>list) {
        super(activity);
        this.dailyResultActivity = activity;
        DailyMatchResultList=list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With touch-outside disabled and onBackPressed empty, the play button is left to close
        // the dialog.
        setCanceledOnTouchOutside(false);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dailyresult);
        dailyplayCont=findViewById(R.id.playcont);
        dailyplayCont.setOnClickListener(this);
        createDisplay();
    }



    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.playcont){
            // Requires DailyGameActivity.mp to exist; the game music is stopped before returning
            // to the main screen.
            DailyGameActivity.mp.stop();
            Intent m =new Intent(dailyResultActivity, MainActivity.class);
            dailyResultActivity.startActivity(m);
            dailyResultActivity.finish();
            dismiss();
        }
        dismiss();
    }
    // ---------------------------- Dialog show ----------------------------------------------//

    void createDisplay() {

        // ---------------------------------- own Details --------------------//
        SharedPreferences shardprefs = dailyResultActivity.getSharedPreferences(dailyResultActivity.getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
        dailyGamerID=shardprefs.getString(dailyResultActivity.getString(R.string.GAMEIDPREF),"");

        // Stays "0" when the cursor is null or empty, so a win then credits only the win amount.
        String playerWinDCoins="0";
        dbHelper=new DBHelper(dailyResultActivity);
        Cursor cursor= dbHelper.GetMyDetailsDB();
        if(cursor==null ){
            // Do Nothing
        }else{

            Log.d("WinDialogue","Details Count : "+cursor.getCount());
            if (cursor.getCount() == 0) {
                Toast.makeText(dailyResultActivity, "No Records", Toast.LENGTH_SHORT).show();

            } else {
                // If several rows come back, the PLAYERCOINS value from the last row is the one
                // kept.
                while (cursor.moveToNext()) {
                    playerWinDCoins = cursor.getString(cursor.getColumnIndex("PLAYERCOINS"));
                    Log.d("WinDialogue ", "WinDialogue details : " + playerWinDCoins);
                }
            }
        }
        if(cursor!=null) cursor.close();
        // ---------------------------------- end own Details --------------------//
        Log.d("display size : ",Integer.toString(DailyMatchResultList.size()));
        // Only rows 0 to size-1 are shown and filled; any other rows keep the visibility the
        // layout gives them.
        for (int i=0;i< DailyMatchResultList.size();i++){
            Log.d("DailyMatchDialog","currentloop"+i);
            HashMap<String,String> current=DailyMatchResultList.get(i);
            TextView no1 = findViewById(playidarr[i]);
            no1.setVisibility(View.VISIBLE);
            TextView playername1 = findViewById(playername[i]);
            playername1.setVisibility(View.VISIBLE);
            playername1.setText(current.get("playername"));
            TextView set1txt = findViewById(set1[i]);
            set1txt.setVisibility(View.VISIBLE);
            set1txt.setText(current.get("set1"));
            TextView set2txt = findViewById(set2[i]);
            set2txt.setVisibility(View.VISIBLE);
            set2txt.setText(current.get("set2"));
            TextView set3txt = findViewById(set3[i]);
            set3txt.setVisibility(View.VISIBLE);
            set3txt.setText(current.get("set3"));
            TextView set4txt = findViewById(set4[i]);
            set4txt.setVisibility(View.VISIBLE);
            set4txt.setText(current.get("set4"));
            TextView set5txt = findViewById(set5[i]);
            set5txt.setVisibility(View.VISIBLE);
            set5txt.setText(current.get("set5"));
            TextView set6txt = findViewById(set6[i]);
            set6txt.setVisibility(View.VISIBLE);
            set6txt.setText(current.get("set6"));
            TextView set7txt = findViewById(set7[i]);
            set7txt.setVisibility(View.VISIBLE);
            set7txt.setText(current.get("set7"));

            TextView winnerresult = findViewById(winarray[i]);
            winnerresult.setVisibility(View.VISIBLE);
            String resultwin=current.get("winner");
            String winCoins=current.get("winamount");
            winnerresult.setText(resultwin);
            String corresPlayID=current.get("playid");

            // Only the row belonging to this device's player triggers a sound and a coin update;
            // the other rows are only displayed.
            if ( dailyGamerID.equals(corresPlayID)){
                Log.d("MatchDialog","In Gameer Test" );
                // Any result other than exactly "Winner" counts as a loss and plays the horn.
                if (resultwin.equals("Winner")){
                    mp2 = MediaPlayer.create(getContext(), R.raw.clap);
                    mp2.setOnCompletionListener(MatchResultDialog.releaseWhenDone);
                    mp2.start();

                    // Example: stored coins "150" plus winamount "50" give 200, written back as
                    // "200" to PLAYERCOINS for this game ID; parseInt throws if either string is
                    // not a whole number.
                    int inplayerCoins=Integer.parseInt(playerWinDCoins);
                    int inWinCoins=Integer.parseInt(winCoins);
                    int totalWinCoins= inplayerCoins + inWinCoins;
                    Log.d("MatchWin","Daily Match Dialog Coins : "+totalWinCoins);
                    String  sTotalCoins= Integer.toString(totalWinCoins);
                    if(dbHelper.UpdatePlayerDetails("PLAYERCOINS",sTotalCoins,dailyGamerID)){
                        Log.d("MatchWin" ,"updated successfully");
                    }

                }
                else{
                    mp2 = MediaPlayer.create(getContext(), R.raw.fail_horn);
                    mp2.setOnCompletionListener(MatchResultDialog.releaseWhenDone);
                    mp2.start();
                }
            }
            no1 = findViewById(playidarr[i]);
            no1.setVisibility(View.VISIBLE);

        }
        // Closed only after the loop, because the win branch still uses the helper for the coin
        // update.
        dbHelper.close();
    }


    //--------------------------- Alert Dialogue-------------------------------------------------//

    public AlertDialog.Builder buildDialog(Context c, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // Not cancellable, so the alert closes only through its Ok button.
        builder.setCancelable(false);
        // Colours the whole title red, from index 0 to its full length.
        ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(Color.RED);
        // Initialize a new spannable string builder instance
        SpannableStringBuilder ssBuilder =new SpannableStringBuilder(title);
        ssBuilder.setSpan(
                foregroundColorSpan,
                0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setTitle(ssBuilder);

        builder.setMessage(content);
        // dismiss() here closes this result dialog; the alert closes by itself when its button is
        // pressed.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // Returned without being shown; the caller creates and shows the alert.
        return builder;
    }

    //--------------------------- End Alert Dialogue --------------------------------------------//

    @Override
    public void onBackPressed() {

        // Disable back button

    }
}
