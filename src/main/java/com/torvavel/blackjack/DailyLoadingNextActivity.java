/*
 * Shows a loading screen for about twenty seconds, then passes the match number and current set it
 * received on to DailyNextActivity and closes the activities in the task. onCreate sets up an
 * immersive full-screen window, reads the two extras, starts a rotating image and launches a
 * background counter thread. That thread ticks once per second and posts each new count to the
 * progress bar through a handler. After the twentieth tick it opens the next screen unless
 * calledNext is set. Back sets calledNext and goes to MainActivity instead, so a back press
 * handled before the count ends stops the thread from opening the next screen.
 */
package com.torvavel.blackjack;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class DailyLoadingNextActivity extends AppCompatActivity {

    /**
     * Created in the constructor, which runs on the main thread, so runnables posted to it update
     * views on the UI thread.
     */
    Handler dailyloadhandler;
    /**
     * Seconds counted so far, from 0 to 20; the counter thread writes it and the posted progress
     * updates read it.
     */
    int dailyloading;
    ProgressBar dailyloadbar;
    View decorView;
    /**
     * Initial immersive flags applied in onCreate; the visibility listener later re-applies a
     * similar set using sticky immersion.
     */
    int uiOptions=View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    String loadmatchNumber,loadcurrentSet;

    /**
     * Set once either exit has started, the next screen or back; the counter thread checks it
     * before launching DailyNextActivity.
     */
    boolean calledNext=false;

    Animation backanim;
    public DailyLoadingNextActivity(){
        dailyloadhandler=new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ---------------------------------- Full screen --------------------------------------------//
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dailyloading);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        updateFullScreenUI();
        // ---------------------------------- End Full screen ----------------------------------------//
        dailyloadbar=findViewById(R.id.dailynextloadbar);
        dailyloading=0;

        // Both extras are passed unchanged to DailyNextActivity; getExtras() requires that the
        // launching intent carried extras.
        loadmatchNumber=getIntent().getExtras().getString("matchNumber");
        loadcurrentSet=getIntent().getExtras().getString("currentActive");

        ImageView backcircle=findViewById(R.id.backcircle);
        backanim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate);
        backcircle.setAnimation(backanim);


        runProgressbar();
    }


    public void runProgressbar(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: the loop runs 20 times and sleeps 1000 ms each time, so the last
                // update, 20, is posted about 20 seconds after start.
                while(dailyloading < 20){
                    dailyloading+=1;
                    try{
                        Thread.sleep(1000);
                    }catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // Views may only be touched on the UI thread, so the new count is posted
                    // instead of being set from this worker thread.
                    dailyloadhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dailyloadbar.setProgress(dailyloading);
                        }
                    });
                }

                // The count is always 20 once the loop ends, so only calledNext decides whether
                // the next screen opens here.
                if(dailyloading==20&&!calledNext){
                    openNextActivity();
                }
            }
        }).start();
    }

    private void openNextActivity() {

        // Stops the spinning background image before leaving the screen.
        backanim.cancel();
        calledNext=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and above
            Intent intent =new Intent(this,DailyNextActivity.class);
            intent.putExtra("matchNumber",loadmatchNumber);
            intent.putExtra("currentActive",loadcurrentSet);
            startActivity(intent);
            // Finishes this activity and those below it in the task, so back from
            // DailyNextActivity cannot return to the loading screen.
            finishAffinity();
        } else {
            // SDK before lollipop
            Intent intent =new Intent(this,DailyNextActivity.class);
            intent.putExtra("matchNumber",loadmatchNumber);
            intent.putExtra("currentActive",loadcurrentSet);
            startActivity(intent);
            ActivityCompat.finishAffinity(this);
        }

    }

    public void updateFullScreenUI(){

        // ---------------------------------- Full screen --------------------------------------------//
        Log.d("UpdateUI","In Update UI");
        View decorView = getWindow().getDecorView();
        // Re-registered on each onResume; whenever the system reports the full-screen flag
        // cleared, for example after the status bar is swiped in, full screen is restored.
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                Log.d("UpdateUI","In Listner UI");
                if((vis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.d("UpdateUI","In screen UI Zero");
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        // ---------------------------------- End Full screen ----------------------------------------//
    }
    @Override
    public void onResume(){
        super.onResume();
        updateFullScreenUI();
    }

    @Override
    public void onBackPressed() {
        Log.d("backpressed", "Inside BackPressed");
        calledNext=true;

        // Back returns to MainActivity and clears the task instead of returning to the previous
        // screen; calledNext keeps the loading thread from opening the next set afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and above
            startActivity(new Intent(this,MainActivity.class));
            finishAffinity();
        } else{
            // SDK before lollipop
            startActivity(new Intent(this,MainActivity.class));
            ActivityCompat.finishAffinity(this);
        }

    }
}
