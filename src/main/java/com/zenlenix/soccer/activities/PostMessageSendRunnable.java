package com.zenlenix.soccer.activities;

/**
 * Handler task that calls showSendResult on the owning PostMessage.
 */
class PostMessageSendRunnable implements Runnable {
    final PostMessage message;

    PostMessageSendRunnable(PostMessage message2) {
        this.message = message2;
    }

    public void run() {
        this.message.showSendResult();
    }
}
