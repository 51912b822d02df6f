/*
 * Loop for a worker thread that posts reloadTask to uiHandler about every second; an interrupt
 * during sleep is restored so the loop condition can end it.
 */
package com.zenlenix.soccer.activities;

class DoctorRefreshThread implements Runnable {
    final Doctor doctor;

    DoctorRefreshThread(Doctor doctor) {
        this.doctor = doctor;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            this.doctor.uiHandler.post(this.doctor.reloadTask);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
