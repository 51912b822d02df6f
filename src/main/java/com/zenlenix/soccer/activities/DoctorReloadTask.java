package com.zenlenix.soccer.activities;

/**
 * Hides the offer before refreshing vitals, as one posted step.
 */
class DoctorReloadTask implements Runnable {
    final Doctor doctor;

    DoctorReloadTask(Doctor doctor) {
        this.doctor = doctor;
    }

    @Override
    public void run() {
        this.doctor.hideOffer();
        this.doctor.refreshVitals();
    }
}
