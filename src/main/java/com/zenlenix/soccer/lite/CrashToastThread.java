/*
 * Shows a long crash toast from its own thread. That thread needs a prepared Looper before a Toast
 * can be shown.
 */
package com.zenlenix.soccer.lite;

import android.os.Looper;
import android.widget.Toast;

class CrashToastThread extends Thread {
	
	final RPGSApplication application;


	CrashToastThread(RPGSApplication a) {
		this.application = a;
	}

	public void run() {

		try {
			Looper.prepare();
			Toast.makeText(application.context, "Application Crashed! Saving Stats", Toast.LENGTH_LONG).show();
			Looper.loop();
		} catch (Exception e) {

		}
	}
}
