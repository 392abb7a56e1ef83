/*
 * Shows a strip of 30 daily reward tiles and lets the player claim the current tile once per
 * calendar day. onCreate reads the claim count, last claim date and last claimed day from shared
 * preferences, and the bonus balance from the local database. From these it picks the current tile
 * and whether it is already claimed, then sets each tile's look and wires a click on the current
 * one. A claim writes the new count and bonus to the database and stores today's date in
 * preferences. UpdateRecordToServer then reads back all player stats and achievement statuses and
 * posts them to the server.
 */
package com.torvavel.blackjack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DailyRewardActivity extends AppCompatActivity {
    /**
     * Applied once in onCreate; the listener in updateFullScreenUI re-applies a sticky variant
     * whenever the bars come back.
     */
    View decorView;
    int uiOptions= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE;
    private HorizontalScrollView rewardscroll;
    ImageView goback;
    DBHelper dbHelper;
    /**
     * 1-based number of the current tile, so its index in rewimg is reward_day-1; it is 0 when no
     * claim count is stored.
     */
    int reward_day;
    /**
     * 1 when the stored claim date equals today, so the current tile is shown as claimed and gets
     * no click listener.
     */
    int rewarded;
    /**
     * Tile views in day order, index-parallel to rewimgRes and rewardamount.
     */
    final int[] rewimg = new int[]{R.id.rewimg1, R.id.rewimg2, R.id.rewimg3, R.id.rewimg4, R.id.rewimg5, R.id.rewimg6, R.id.rewimg7, R.id.rewimg8, R.id.rewimg9, R.id.rewimg10,
            R.id.rewimg11, R.id.rewimg12, R.id.rewimg13, R.id.rewimg14, R.id.rewimg15, R.id.rewimg16, R.id.rewimg17, R.id.rewimg18, R.id.rewimg19, R.id.rewimg20,
            R.id.rewimg21, R.id.rewimg22, R.id.rewimg23, R.id.rewimg24, R.id.rewimg25, R.id.rewimg26, R.id.rewimg27, R.id.rewimg28, R.id.rewimg29, R.id.rewimg30};
    final int[] rewimgRes = new int[]{R.drawable.day1, R.drawable.day2, R.drawable.day3, R.drawable.day4, R.drawable.day5, R.drawable.day6, R.drawable.day7, R.drawable.day8, R.drawable.day9, R.drawable.day10,
            R.drawable.day11, R.drawable.day12, R.drawable.day13, R.drawable.day14, R.drawable.day15, R.drawable.day16, R.drawable.day17, R.drawable.day18, R.drawable.day19, R.drawable.day20,
            R.drawable.day21, R.drawable.day22, R.drawable.day23, R.drawable.day24, R.drawable.day25, R.drawable.day26, R.drawable.day27, R.drawable.day28, R.drawable.day29, R.drawable.day30};
    /**
     * Day n pays n bonus coins, read at index n-1: day 5 adds 5.
     */
    final int[] rewardamount = new int[]{1,2,3,4,5,6,7,8,9,10,
            11,12,13,14,15,16,17,18,19,20,
            21,22,23,24,25,26,27,28,29,30};
    String rewardamt;
    String PrefRewardCount;
    String PrefGameID;
    String PrefGameDate;
    String PrefOldReward;
    String PrefPlayCoins;
    SharedPreferences sharedPreferences;
    String prefplayercoins;
    RequestQueue updateRequestQueue;
    String myRewardCount;
    String myWeekScore;
    String myPlayCount;
    String myWinCount;
    String mycoins;
    String myBalance;
    /**
     * Both are reset to "" at the start of each upload and then grow as "|id" lists.
     */
    String claimed=" ";
    String unclaimed=" ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.dailyreward);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        updateFullScreenUI();

        rewardscroll=findViewById(R.id.scroll);
        goback=findViewById(R.id.dgoback);
        dbHelper=new DBHelper(getApplicationContext());
        sharedPreferences=getSharedPreferences(getString(R.string.SHAREDPREF),MODE_PRIVATE);
        PrefRewardCount=sharedPreferences.getString(getString(R.string.REWARDCOUNT),"");
        PrefGameID=sharedPreferences.getString(getString(R.string.GAMEIDPREF),"");
        PrefGameDate=sharedPreferences.getString(getString(R.string.GAMEDATE),"");
        PrefOldReward=sharedPreferences.getString(getString(R.string.OLDREWARD),"");
        PrefPlayCoins=sharedPreferences.getString(getString(R.string.BONUSCOINS),"");
        Cursor bonusCursor=dbHelper.GetMyDetailsDB(); // the bonus as stored now: claims since the last sync change it
        // When a player row exists its bonus replaces the preference value, so a claim adds to the
        // current balance.
        if(bonusCursor.moveToFirst())
            PrefPlayCoins=bonusCursor.getString(bonusCursor.getColumnIndex("BONUSCOINS"));
        bonusCursor.close();
        prefplayercoins=sharedPreferences.getString(getString(R.string.PLAYERCOINS),"");
        updateRequestQueue= Volley.newRequestQueue(getApplicationContext());
        String date=getCurrentDate();

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseMyGame();
            }
        });

        // Chooses the current tile and its claimed state from the stored date. Both branches parse
        // stored strings, so the matching count or reward key must hold a number.
        if (PrefGameDate.length()!=0) {
            Log.d("dailyreward", "onDalyReward : Pref Date : " + PrefGameDate + " Today : " + date);
            if (PrefGameDate.equals(date)) { // If Date matches (already claimed)
                Log.d("dailyreward", "in yes : Pref Date : " + PrefGameDate + " Today : " + date);
                // Already claimed today: the current tile is the day recorded at the last claim.
                reward_day = Integer.parseInt(PrefOldReward);
                rewarded=1;
            } else { // Date doesn't match (unclaimed)
                Log.d("dailyreward", "in no : Pref Date : " + PrefGameDate + " Today : " + date);
                // A claim on an earlier day: a count of "4" makes reward_day 5, so tile index 4
                // becomes claimable.
                reward_day =Integer.parseInt(PrefRewardCount)+1;
                rewarded=0;
            }
        }  else { // If Date has no value (first claim)
            Log.d("dailyreward", "in no Prefab");
            reward_day =PrefRewardCount.length()!=0 ? Integer.parseInt(PrefRewardCount)+1 : 0; // no count: no tiles below
            rewarded=0;
        }

        // With no stored count every tile keeps its layout state and nothing can be claimed.
        if(PrefRewardCount.length()!=0)
        {
            Log.d("RewardCount", "RewardCount : " + reward_day );
                for(int i=0;i<rewimg.length;i++)
                {
                    final ImageView rew=findViewById(rewimg[i]);
                    final int day=i+1;
                    // Earlier days are shown as claimed: with reward_day 5, indexes 0 to 3 match
                    // here.
                    if(i<reward_day-1) {
                        rew.setImageResource(R.drawable.dayclaimed);
                        rew.setEnabled(false);
                        rew.setAlpha(230);
                    }
                    else if(i==reward_day-1) {
                        if(rewarded!=1) {
                            // Asks the parent to bring this tile into view, so the scroll strip
                            // lands on today's tile.
                            rew.getParent().requestChildFocus(rew, rew);
                            rew.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(getApplicationContext(), "clicked " + day + "day", Toast.LENGTH_SHORT).show();
                                    String d = Integer.toString(day);
                                    if(!(PrefPlayCoins.isEmpty())) {
                                        // The new bonus is the stored balance plus this day's
                                        // amount: a balance of "20" on day 5 gives "25".
                                        int tempre=Integer.parseInt(PrefPlayCoins) +rewardamount[reward_day-1];
                                        rewardamt=Integer.toString(tempre);
                                        Log.d("Reward","Rewarded : "+tempre);
                                        Toast.makeText(getApplicationContext(), "Rewarded " + tempre, Toast.LENGTH_SHORT).show();
                                    }
                                    // The count is written first; the upload, the tile change and
                                    // the preference update all depend on this update returning
                                    // true.
                                    boolean upcount = dbHelper.UpdatePlayerDetails("REWARDCOUNT", d, PrefGameID);
                                    dbHelper.UpdatePlayerDetails("BONUSCOINS", rewardamt, PrefGameID);
                                    if (upcount) {
                                        UpdateRecordToServer();
                                        Log.d("PlayerDetails", "Updated reward count");
                                        rew.setImageResource(R.drawable.dayclaimed);
                                        rew.setEnabled(false);
                                        String date = getCurrentDate();
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString(getString(R.string.REWARDCOUNT), d);
                                        editor.putString(getString(R.string.OLDREWARD), d);
                                        // The next onCreate compares this date with today to tell
                                        // whether the day was already claimed.
                                        editor.putString(getString(R.string.GAMEDATE), date);
                                        editor.apply();
                                        editor.commit();
                                    }
                                }
                            });
                        }
                        else{
                            // Claimed earlier today: scroll to the tile and show it as claimed and
                            // disabled.
                            rew.getParent().requestChildFocus(rew, rew);
                            rew.setImageResource(R.drawable.dayclaimed);
                            rew.setEnabled(false);
                        }
                    }
                    else {
                        // Future days stay visible but dimmed and cannot be clicked.
                        rew.setEnabled(false);
                        rew.setAlpha(190);
                    }
                }
        }
        dbHelper.close();
    }
    /**
     * Called from onCreate and onResume. When the fullscreen flag is cleared, for example when the
     * user reveals the system bars, it hides them again with immersive sticky mode.
     */
    public void updateFullScreenUI()
    {
        final View decorView = getWindow().getDecorView();

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if((i & View.SYSTEM_UI_FLAG_FULLSCREEN)==0)
                {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Collects the player's row and the achievement statuses from the local database and posts
     * them with the game id. The reply is only logged, and errors are ignored.
     */
    public void UpdateRecordToServer()
    {
        String updateUrl=this.getString(R.string.UpdateMyDetails);
        claimed="";
        unclaimed="";
        // onCreate already closed its helper, so a new one is opened here and closed again before
        // the request is queued.
        dbHelper=new DBHelper(getApplicationContext());
        Cursor cursor=dbHelper.GetMyDetailsDB();
        if(cursor!=null) {
            Log.d("MyDetails","Details Count : "+cursor.getCount());
            if(cursor.getCount()!=0) {
                // Each row overwrites the fields, so with several rows the last one is sent.
                while (cursor.moveToNext()) {
                    Log.d("profile ", "profile details : ");
                    myRewardCount = cursor.getString(cursor.getColumnIndex("REWARDCOUNT"));
                    myWeekScore=cursor.getString(cursor.getColumnIndex("WEEKSCORE"));
                    myPlayCount = cursor.getString(cursor.getColumnIndex("PLAYCOUNT"));
                    myWinCount = cursor.getString(cursor.getColumnIndex("WINCOUNT"));
                    mycoins = cursor.getString(cursor.getColumnIndex("PLAYERCOINS"));
                    myBalance = cursor.getString(cursor.getColumnIndex("BONUSCOINS"));

                    Log.d("OnBackPressed ", "profile details Reward: " + myRewardCount + " WeekScore:" + myWeekScore + " PlayCount:" + myPlayCount + " WinCount:" + myWinCount + " Coins : " + myBalance);
                }
            }
            else
                Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_SHORT).show();
        }
        if(cursor!=null) cursor.close();

        Cursor cursor1=dbHelper.GetListOfAchivements();
        if(cursor1!=null) {
            if(cursor1.getCount()!=0) {
                while (cursor1.moveToNext()) {
                    String id=cursor1.getString(cursor1.getColumnIndex("ID"));
                    String status=cursor1.getString(cursor1.getColumnIndex("STATUS"));
                    if(status.equals("Claimed")) {
                        // Claimed ids 3 and 7 give "|3|7". Statuses other than Claimed and
                        // Unclaimed are left out of both lists.
                        claimed=claimed+"|"+id;
                    }else if(status.equals("Unclaimed")){
                        unclaimed=unclaimed+"|"+id;
                    }
                }
            }
            else
                Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_SHORT).show();
        }
        Log.d("OnBackPressed ", "Post details Reward: " + myRewardCount + " WeekScore:" + myWeekScore + " PlayCount:" + myPlayCount + " WinCount:" + myWinCount + " Coins : " + myBalance+" Claimed:"+claimed+" Unclaimed:"+unclaimed);
        if(cursor1!=null) cursor1.close();
        dbHelper.close();

            // Without a game id nothing is posted, but the local database and preferences already
            // hold the claim.
            if (PrefGameID.length() != 0) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, updateUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (response.equals("NoServer"))
                                Log.d("Update Response", " update No Server Response: " + response);
                            else {
                                Log.d("Update Response", " Update Response: " + response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> param = new HashMap<>();
                        Log.d("OnBackPressed ", "Post details Reward: " + myRewardCount + " WeekScore:" + myWeekScore + " PlayCount:" + myPlayCount + " WinCount:" + myWinCount + " Coins : " + myBalance+" Claimed:"+claimed+" Unclaimed:"+unclaimed);
                        param.put("rewardcount", myRewardCount);
                        param.put("weekscore", myWeekScore);
                        param.put("playcount", myPlayCount);
                        param.put("wincount", myWinCount);
                        param.put("balance", mycoins);
                        param.put("bonus",myBalance);
                        param.put("achclaimed",claimed);
                        param.put("achunclaimed",unclaimed);
                        param.put("gameid", PrefGameID);
                        return param;
                    }
                };
                int socketTimeout = 20000;
                // Waits up to 20 seconds and makes no retries.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequest.setRetryPolicy(policy);
                updateRequestQueue.add(stringRequest);
            }
    }

    /**
     * Formats today as year/month/day with a trailing space, using the default time zone. Dates
     * stored in GAMEDATE are compared to this with equals, so both must use the same pattern.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd ");
        return df.format(c.getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFullScreenUI();
    }

    @Override
    public void onBackPressed() {
        CloseMyGame();
    }

    /**
     * Opens the player details screen without finishing this activity, so this screen stays on the
     * back stack.
     */
    private void CloseMyGame() {
        Intent intent=new Intent(DailyRewardActivity.this,PlayerDetailsActivity.class);
        startActivity(intent);
    }
}
