package com.zenlenix.soccer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.geniteam.roleplayinggame.network.ServerApi;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.DashBoard;
import com.zenlenix.soccer.activities.GameBossAnimation;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.lite.StartGame;
import com.zenlenix.soccer.support.Globals;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GameServerStandIn;

/**
 * Starts the stand-in server on a free loopback port for each test, points the client at it and
 * clears the session the previous test left in the static state.
 */
public abstract class GameTestSupport {
    protected GameServerStandIn server;

    @Before
    public void startServer() {
        server = GameServerStandIn.start(0);
        ServerApi.baseUrl = server.baseUrl();
        GameState.player = null;
        GameState.inappOffer = null;
        GameState.bundleOffer = null;
        GameState.launcherPackages = null;
        GameState.launcherFound = false;
        Globals.dashBoardScreen = null;
        Globals.tutorialMode = false;
        Globals.showFightHintNext = false;
        Globals.godfatherHintShown = false;
        GameState.tutorialFightStep = GameState.tutorialFightDone = false;
        Globals.tutorialOfferCell = null;
        com.zenlenix.soccer.support.UiUtils.enabled = false;
        Globals.offerDelay = 0;
        Globals.fightActionsOpen = false;
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screens);
    }

    /** Every screen of the test that is not destroyed yet, and whether it is resumed. */
    private final Map<Activity, Boolean> live = new LinkedHashMap<>();
    private final Application.ActivityLifecycleCallbacks screens = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity a, Bundle state) { live.put(a, false); }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { live.put(a, true); }
        public void onActivityPaused(Activity a) { live.put(a, false); }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        public void onActivityDestroyed(Activity a) { live.remove(a); }
    };

    /** Pauses the screens the test left resumed, so that their timer threads stop before the next test. */
    @After
    public void stopServer() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(screens);
        for (Map.Entry<Activity, Boolean> screen : new ArrayList<>(live.entrySet())) {
            try {
                if (screen.getValue()) {
                    ActivityController.of(screen.getKey()).pause();
                }
            } catch (RuntimeException alreadyClosed) {
            }
        }
        // the screens' worker threads end here, and what they still post runs while this test's app lives
        long end = System.currentTimeMillis() + 3000;
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getName().startsWith("Thread-")) {
                worker.interrupt();
                try {
                    worker.join(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException stop) {
                }
            }
        }
        for (int round = 0; round < 3; round++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException leftover) {
            }
        }
        server.stop();
    }

    /** The launcher's splash, once its animations have played (the host's clock moves on meanwhile). */
    protected static GameBossAnimation splash() {
        GameBossAnimation splash = Robolectric.buildActivity(GameBossAnimation.class).setup().get();
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return splash;
    }

    /** Starts the program at its launcher as the host does and follows it to the dashboard. */
    protected static DashBoard startToDashboard() {
        // screens started earlier in the test (e.g. a tutorial hint) are not this start's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        StartGame start = next(splash(), StartGame.class).get();
        DashBoard board = next(start, DashBoard.class).get();
        idleUntil(() -> !board.isFinishing() && GameState.player != null
                && ((TextView) board.findViewById(R.id.txtGangName)).getText().length() > 0
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // the loaded dashboard may have opened a tutorial hint: the test starts from the dashboard
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return board;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's tasks until the condition holds (worker threads post to it). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next activity of this type that was started (waiting for it), as the host would start it.
     * Other screens started meanwhile (an earlier dashboard's tutorial hint, ...) are passed over.
     */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        java.util.List<String> others = new java.util.ArrayList<>();
        try {
            idleUntil(() -> {
                for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                        started[0] = i;
                        return true;
                    }
                    others.add(i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName());
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("started " + others + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, started[0]).setup();
    }
}
