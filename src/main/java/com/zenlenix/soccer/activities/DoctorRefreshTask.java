/*
 * Runnable that passes handling of the doctor screen's heal result to onHealResult.
 */
package com.zenlenix.soccer.activities;

class DoctorRefreshTask implements Runnable {
    final Doctor doctor;

    DoctorRefreshTask(Doctor doctor) {
        this.doctor = doctor;
    }

    @Override
    public void run() {
        this.doctor.onHealResult();
    }
}
