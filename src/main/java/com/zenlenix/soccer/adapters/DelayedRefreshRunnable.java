/*
 * Sleeps 300 ms, then calls refresh on the host dialog, swallowing any exception.
 */
package com.zenlenix.soccer.adapters;

class DelayedRefreshRunnable implements Runnable {
	
	final MessageDialog host;
	DelayedRefreshRunnable(MessageDialog host) {
		this.host = host;
	}
	public void run() {
		try{
			Thread.sleep(300);
			host.refresh();
		}  catch(Exception ex) {
			
		}
	}
}
