/*
 * Runnable that shows the outcome of sending a message through showSendResult.
 */
package com.zenlenix.soccer.activities;

class PostMessageSendRunnable implements Runnable {
    final PostMessage message;

    PostMessageSendRunnable(PostMessage message) {
        this.message = message;
    }

    public void run() {
        this.message.showSendResult();
    }
}
