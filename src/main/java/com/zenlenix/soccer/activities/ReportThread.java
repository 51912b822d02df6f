package com.zenlenix.soccer.activities;

/**
 * Sends the report on a worker thread, then lets the UI thread close the game.
 */
class ReportThread extends Thread {
    final ReportErr host;
    private final String packageName;

    ReportThread(ReportErr host, String packageName) {
        this.host = host;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        host.sendReport(packageName);
        host.reportHandler.post(host.reportRunnable);
    }
}
