package com.zenlenix.soccer.lite;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.geniteam.roleplayinggame.storage.Prefs;
import com.zenlenix.soccer.support.Globals;
import com.zenlenix.soccer.support.UiUtils;

/**
 * The application: on a crash it tells the player before the process ends. It holds the game's
 * wake lock (Globals.wakeLock), which keeps the screen on while the player's setting (Options'
 * "game wake" box, UiUtils.soundEnabled) does not let it time out, and reads back Options'
 * sounds box (UiUtils.adsEnabled).
 */
public class RPGSApplication extends Application {
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Globals.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "soccer:game");
        Globals.wakeLock.setReferenceCounted(false);
        UiUtils.soundEnabled = Prefs.isWakeLockEnabled(this, "soccer_userdata");
        UiUtils.adsEnabled = Prefs.isSoundsEnabled(this, "soccer_userdata");
        if (!UiUtils.soundEnabled) {
            Globals.wakeLock.acquire();
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable error) {
                Thread toast = new CrashToastThread(RPGSApplication.this);
                toast.start();
                try {
                    toast.join(2000);
                } catch (InterruptedException e) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
