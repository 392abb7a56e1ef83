/*
 * Shows a dialog after achievements are claimed; it cannot be closed by tapping outside or
 * pressing back, and its play button finishes the host activity along with the dialog. A static
 * helper also works out a lower-case two-letter country code from the SIM, falling back to the
 * network code on phones that are not CDMA.
 */
package com.torvavel.blackjack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Locale;

public class AchieveClaimDailog extends Dialog implements
        View.OnClickListener {

    /**
     * Host activity; the play button finishes it, so leaving the dialog this way also ends the
     * screen beneath it.
     */
    public Activity c;
    public ImageView playCont;
    RequestQueue fetchResulQueue;
    DBHelper dbHelper;
    ArrayList<String> AchClaimList;
    int index;

    /**
     * The list is kept by reference, not copied.
     */
    public AchieveClaimDailog(Activity a,ArrayList<String> AchClaimList) {
        super(a);
        this.c = a;
        this.AchClaimList = AchClaimList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the empty onBackPressed, this means only a click can close the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.activity_achclaimed);

        playCont = findViewById(R.id.playcont);
        playCont.setOnClickListener(this);
        fetchResulQueue = Volley.newRequestQueue(c);
        createDisplay();
    }

    void createDisplay(){

    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View v) {
        // For the play button the host activity is finished before the dialog is dismissed; a
        // click on any other view only dismisses the dialog.
        if(v.getId()==R.id.playcont) {
            c.finish();
            dismiss();

        }
        dismiss();
    }

    /**
     * Example: a SIM country of "IN" returns "in". Any value whose length is not two is skipped,
     * and any exception, such as a missing telephony service, is swallowed and yields null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is not used on CDMA phones
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

}
