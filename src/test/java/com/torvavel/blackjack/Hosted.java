package com.torvavel.blackjack;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app in its host for each test: a fresh game server stand-in, stopped after the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    @Before
    public void startHost() throws IOException {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    /** Ann's record on the server before she signs in, with one of updatemydetails.php's fields set. */
    static void serverPlayer(String field, String value) {
        Map<String, String> form = new HashMap<>();
        form.put("email", "ann@mail.example");
        form.put("username", "Ann");
        form.put("gameid", Host.server.answer("signin.php", form));
        form.put(field, value);
        Host.server.answer("updatemydetails.php", form);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.SHAREDPREF), Context.MODE_PRIVATE);
    }

    /** A column of the stored player. */
    static String detail(Context context, String column) {
        Cursor cursor = new DBHelper(context).GetMyDetailsDB();
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
