/*
 * Runs the Session test through JUnitCore from a plain main method, so that the launch can be
 * watched from the command line. Session first starts a GameServerStandIn server and points
 * ServerApi at it. It then alternates between idling the main looper and building whichever
 * activity the current screen started, stopping when a DashBoard appears or 20 seconds pass. After
 * a last round of idling, it hands the decor view to printTexts and draws it into a bitmap. main
 * turns the JUnit result into the process exit code.
 */
package com.zenlenix.soccer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geniteam.roleplayinggame.network.ServerApi;
import com.zenlenix.soccer.activities.GameBossAnimation;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.GameServerStandIn;

/**
 * The start command: runs the stand-in server on loopback and the launcher under Robolectric (the
 * host), follows each screen it opens until the dashboard, prints the texts on screen and writes
 * a PNG of it to target/screen.png.
 */
public final class StartMain {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            // Port 0 lets the server choose a free port. ServerApi.baseUrl is set before the first
            // activity is built, so requests from the first screen onward go to this server.
            GameServerStandIn server = GameServerStandIn.start(0);
            ServerApi.baseUrl = server.baseUrl();
            Activity screen = Robolectric.buildActivity(GameBossAnimation.class).setup().get();
            // This is a wall-clock deadline. If DashBoard is never reached, the loop still ends,
            // and the last screen reached is the one printed and captured.
            long end = System.currentTimeMillis() + 20000;
            while (!screen.getClass().getSimpleName().equals("DashBoard") && System.currentTimeMillis() < end) {
                // idleFor moves the paused looper's clock forward by 50 ms so that delayed posts
                // run. getNextStartedActivity consumes the intent, so each start is followed once.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    System.out.println("screen: " + next.getComponent().getShortClassName());
                    // The activity is built from the intent's own component and from the intent
                    // itself, so its extras reach the new screen. The previous screen is left as
                    // it is.
                    screen = (Activity) Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                }
                // Idling only advances the simulated clock. The real sleep gives background
                // threads, such as network replies, wall time to finish.
                Thread.sleep(50);
            }
            // Twenty more rounds of about 50 ms let the final screen's posted work and server
            // replies land before its views are read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
            printTexts(root);
            Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(png));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
            server.stop();
        }

        /**
         * Walks the tree depth first in child order. A view that is INVISIBLE or GONE is skipped
         * together with all of its children.
         */
        private static void printTexts(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    printTexts(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }

    public static void main(String[] args) {
        // The exit code is 0 only when the session passed. The trace of each failure goes to
        // stderr.
        Result r = JUnitCore.runClasses(Session.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
