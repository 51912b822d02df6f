package com.zenlenix.soccer.activities;

class OkActionTask implements Runnable {
    final AddsDialog addsDialog;

    OkActionTask(AddsDialog addsDialog) {
        this.addsDialog = addsDialog;
    }

    @Override
    public void run() {
        // "Ok" swaps the offer image for the random-word check that unlocks the offer link.
        this.addsDialog.showWordCheck();
    }
}
