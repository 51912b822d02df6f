package com.zenlenix.soccer.lite;

import android.app.Application;
import android.content.Context;

/**
 * The application: on a crash it tells the player before the process ends.
 */
public class RPGSApplication extends Application {
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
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
