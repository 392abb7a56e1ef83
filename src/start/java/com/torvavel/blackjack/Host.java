package com.torvavel.blackjack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's host under Robolectric, for the start and the tests: the game server stand-in with the
 * JVM's proxies pointed at it and its certificate trusted, media that plays, and the system's part of
 * starting activities.
 */
public final class Host {
    public static GameServer server;
    /** The activities started through launch, the one on the screen first. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private Host() {
    }

    public static void start() throws IOException {
        stack.clear();
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(server.tunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", GameServer.KEYSTORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", GameServer.KEYSTORE_PASSWORD);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    public static void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; false after 15 s without it. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 15000);
    }

    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the activity that an intent names, as the system would: the one it covers pauses and stops. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        ActivityController<? extends Activity> covered = stack.peek();
        if (covered != null) covered.pause();
        ActivityController<T> started;
        try {
            started = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (covered != null) covered.stop();
        destroyFinished();
        stack.push(started);
        return started.get();
    }

    /**
     * Waits for the app to start an activity or to finish the one on the screen, and does the system's part:
     * starts the new one, or resumes the one that the finished one covered. Returns the activity on the screen.
     */
    public static Activity follow(long millis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextIntent()) != null || finished(), millis);
        if (started[0] != null) return launch(started[0]);
        if (finished()) {
            stack.pop().pause().stop().destroy();
            destroyFinished();
            stack.peek().restart().resume();
        }
        return stack.peek().get();
    }

    /** Whether the activity on the screen has finished and one that it covered has not. */
    private static boolean finished() {
        return stack.peek().get().isFinishing() && stack.stream().anyMatch(below -> !below.get().isFinishing());
    }

    /** Destroys the stopped activities that have finished. */
    private static void destroyFinished() {
        for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
            if (below.get().isFinishing()) stack.remove(below.destroy());
        }
    }

    /** finishAffinity as the system does it (see ShadowTaskActivity): the whole task finishes. */
    static void finishTask() {
        for (ActivityController<? extends Activity> activity : stack) activity.get().finish();
    }

    /** Waits for the app to start one of its activities and starts it; null when none is started. */
    public static <T extends Activity> T next() {
        return next(15000);
    }

    public static <T extends Activity> T next(long millis) {
        Intent intent = started(millis);
        return intent == null ? null : launch(intent);
    }

    /** Waits for the app to start one of its activities and takes the intent; null when none is started. */
    public static Intent started(long millis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextIntent()) != null, millis);
        return started[0];
    }

    private static Intent nextIntent() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Answers the account picker that the sign-in screen opened, as the device would. */
    public static void answerSignIn(Activity signIn, String email, String name) {
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("email", email).putExtra("name", name)
                .putExtra("photo", "http://game.example/photo.png");
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, account);
    }

    /** Signs in through the sign-in screen and returns the home screen once it shows the player's name. */
    public static MainActivity signIn(String email, String name) {
        Activity signIn = launch(new Intent(RuntimeEnvironment.getApplication(), GoogleSignInActivity.class));
        signIn.findViewById(R.id.sign_in_button).performClick();
        answerSignIn(signIn, email, name);
        MainActivity home = next();
        idleUntil(() -> name.equals(((TextView) home.findViewById(R.id.name)).getText().toString()));
        return home;
    }

    /** The latest dialog while it shows, else null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window on top: the dialog that shows, else the activity's. */
    public static View screen(Activity activity) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The texts that a window shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
