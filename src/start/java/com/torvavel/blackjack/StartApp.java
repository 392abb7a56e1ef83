package com.torvavel.blackjack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the launcher activity in the Robolectric host, then the steps of -Dsteps, each a user's
 * action: tap=ID (a view of the screen on top, once it is enabled), text=ID/VALUE (types VALUE into that view),
 * account=EMAIL/NAME (the account picker's answer; account= with nothing fails), back (to the dialog on
 * top, if one shows), wait=SECONDS (lets that time pass, following the screens that the
 * app opens meanwhile). Prints each screen's texts; writes target/screens/N.png.
 * mvn -B test -Dtest=StartApp [-Dsteps=tap=sign_in_button,account=ann@mail.example/Ann]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static int toasts;

    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), GoogleSignInActivity.class));
        show(activity, 0, "start");
        String[] steps = System.getProperty("steps", "").split(",");
        for (int i = 0; i < steps.length && !steps[i].isEmpty(); i++) {
            String step = steps[i];
            try {
                if (step.startsWith("tap=")) {
                    View tapped = view(activity, step.substring(4));
                    if (!Host.idleUntil(tapped::isEnabled, 3000)) {
                        throw new IllegalStateException("it stays disabled, so a touch does nothing");
                    }
                    tapped.performClick();
                } else if (step.startsWith("text=")) {
                    String[] text = step.substring(5).split("/", 2);
                    ((TextView) view(activity, text[0])).setText(text[1]);
                } else if (step.startsWith("account=")) {
                    String[] account = step.substring(8).split("/", 2);
                    Host.answerSignIn(activity, account[0].isEmpty() ? null : account[0], account.length > 1 ? account[1] : "");
                } else if (step.equals("back")) {
                    Dialog dialog = Host.dialog();
                    if (dialog != null) dialog.onBackPressed();
                    else activity.onBackPressed();
                } else if (step.startsWith("wait=")) {
                    long end = System.currentTimeMillis() + 1000 * Long.parseLong(step.substring(5));
                    while (System.currentTimeMillis() < end) activity = Host.follow(end - System.currentTimeMillis());
                }
            } catch (RuntimeException e) {
                System.out.println("Step " + step + " can't be done on this screen: " + e);
            }
            activity = Host.follow(3000);
            show(activity, i + 1, step);
        }
        Host.stop();
    }

    /** The view of the screen on top that an id's name gives, the app's or Android's. */
    private static View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
        return Host.screen(activity).findViewById(id);
    }

    private static void show(Activity activity, int n, String step) throws Exception {
        View screen = Host.screen(activity);
        File png = new File("target/screens/" + n + ".png");
        png(screen, png, screen != activity.getWindow().getDecorView());
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? ", finished: the app has closed" : "") + " (" + png + ")");
        System.out.print(Host.texts(screen));
        if (ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    /** Draws a window into a PNG file: a screen of 480 x 800, a dialog as large as it is. */
    private static void png(View view, File file, boolean dialog) throws IOException {
        int mode = dialog ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(480, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
        view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
