package com.zenlenix.soccer.activities;

/**
 * Updates the time labels before refreshing vitals, as one posted step.
 */
class DoctorReloadTask implements Runnable {
    final Doctor doctor;

    DoctorReloadTask(Doctor doctor) {
        this.doctor = doctor;
    }

    @Override
    public void run() {
        this.doctor.updateTimeLabels();
        this.doctor.refreshVitals();
    }
}
