/*
 * Poll loop that posts loadTask to the Options uiHandler about once a second until its thread is
 * interrupted.
 */
package com.zenlenix.soccer.activities;

class OptionsPollRunnable implements Runnable {
    final Options options;

    OptionsPollRunnable(Options options) {
        this.options = options;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.options.uiHandler.post(this.options.loadTask);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Sleep cleared the interrupt flag when it threw, so it is set again here to end
                // the loop on the next test.
                Thread.currentThread().interrupt();
            }
        }
    }
}
