/*
 * Fetches hospital info off the UI thread, then posts healTask to delayHandler only while none of
 * exitRequested, pausedForResume or reloadOnRestart is set.
 */
package com.zenlenix.soccer.activities;

class DoctorLoadThread extends Thread {
    final Doctor doctor;

    DoctorLoadThread(Doctor doctor) {
        this.doctor = doctor;
    }

    @Override
    public void run() {
        this.doctor.fetchHospitalInfo();
        if (!this.doctor.exitRequested && !this.doctor.pausedForResume &&
                !this.doctor.reloadOnRestart) {
            this.doctor.delayHandler.post(this.doctor.healTask);
        }
    }
}
