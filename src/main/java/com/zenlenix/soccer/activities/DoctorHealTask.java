/*
 * Runnable that shows the doctor screen's hospital info through showHospitalInfo.
 */
package com.zenlenix.soccer.activities;

class DoctorHealTask implements Runnable {
    final Doctor doctor;

    DoctorHealTask(Doctor doctor) {
        this.doctor = doctor;
    }

    @Override
    public void run() {
        this.doctor.showHospitalInfo();
    }
}
