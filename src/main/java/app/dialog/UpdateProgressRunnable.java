/*
 * Holds one progress snapshot (downloaded MB, total MB, last speed) in final fields, so run()
 * hands exactly those values to updater.updateProgressUi.
 */
package app.dialog;

public final class UpdateProgressRunnable implements Runnable {
    public final AppUpdater updater;
    public final double progressMB;
    public final double sizeMB;
    public final double lastSpeed;

    public UpdateProgressRunnable(AppUpdater updater, double progressMB, double sizeMB, double lastSpeed) {
        this.updater = updater;
        this.progressMB = progressMB;
        this.sizeMB = sizeMB;
        this.lastSpeed = lastSpeed;
    }

    @Override
    public final void run() {
        this.updater.updateProgressUi(this.progressMB, this.sizeMB, this.lastSpeed);
    }
}
