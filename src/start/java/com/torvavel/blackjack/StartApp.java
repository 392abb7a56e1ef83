package com.torvavel.blackjack;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the launcher activity in the Robolectric host, then the steps of -Dsteps, each a user's
 * action: tap=ID (a view of the screen on top), account=EMAIL/NAME (the account picker's answer;
 * account= with nothing fails), back. Prints each screen's texts; writes target/screens/N.png.
 * mvn -B test -Dtest=StartApp [-Dsteps=tap=sign_in_button,account=ann@mail.example/Ann]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        show(activity, 0, "start");
        String[] steps = System.getProperty("steps", "").split(",");
        for (int i = 0; i < steps.length && !steps[i].isEmpty(); i++) {
            String step = steps[i];
            if (step.startsWith("tap=")) {
                int id = activity.getResources().getIdentifier(step.substring(4), "id", activity.getPackageName());
                if (id == 0) id = activity.getResources().getIdentifier(step.substring(4), "id", "android");
                Host.screen(activity).findViewById(id).performClick();
            } else if (step.startsWith("account=")) {
                String[] account = step.substring(8).split("/", 2);
                Host.answerSignIn(activity, account[0].isEmpty() ? null : account[0], account.length > 1 ? account[1] : "");
            } else if (step.equals("back")) {
                activity.onBackPressed();
            }
            Activity next = Host.next(3000);
            activity = next == null ? activity : next;
            show(activity, i + 1, step);
        }
        Host.stop();
    }

    private static void show(Activity activity, int n, String step) throws Exception {
        View screen = Host.screen(activity);
        File png = new File("target/screens/" + n + ".png");
        Host.png(screen, png);
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.print(Host.texts(screen));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
