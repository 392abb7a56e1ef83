/*
 * Shows a static about screen in immersive full screen with the screen kept on, and closes it when
 * the back image is tapped. onCreate sets the window features before setContentView, applies the
 * immersive flags once, then installs a visibility listener through updateFullScreenUI. onResume
 * installs that listener again on each return to the screen. The listener restores sticky
 * immersive flags whenever the system clears the fullscreen bit, for example after the user swipes
 * the status bar down.
 */
package com.torvavel.blackjack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class AboutGameActivity extends AppCompatActivity {
ImageView goback;
    View decorView;
    /**
     * Initial flags hide the status and navigation bars while the layout stays stable under them;
     * plain IMMERSIVE lets the first swipe bring the bars back and clear the flags, which the
     * listener then answers with the sticky variant.
     */
    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, since a feature request is
        // rejected once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.aboutgame);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        updateFullScreenUI();

        goback=findViewById(R.id.agoback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseMyGame();
            }
        });
    }
    public void updateFullScreenUI(){
        Log.d("UpdateUI","In Update UI");
        // Captured as final so the anonymous listener can set flags on this same decor view.
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-enter immersive full screen whenever the fullscreen flag gets cleared.
                        Log.d("UpdateUI","In Listner UI");
                        // A zero result of this bit test means the status bar is showing again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // A view holds a single visibility listener, so registering again replaces the earlier
        // one.
        updateFullScreenUI();
    }
    /**
     * Ends only this activity.
     */
    private void CloseMyGame(){
        finish();
    }
}
