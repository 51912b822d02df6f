/*
 * Runnable that a JobRowView's handler runs to apply one queued icon per run.
 */
package com.zenlenix.soccer.adapters;

class JobRowUpdater implements Runnable {
    final JobRowView owner;

    JobRowUpdater(JobRowView owner) {
        this.owner = owner;
    }

    @Override
	public void run() {
        owner.applyNextIcon();
    }
}
