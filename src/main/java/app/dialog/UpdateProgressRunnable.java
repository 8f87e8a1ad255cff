package app.dialog;

public final class UpdateProgressRunnable implements Runnable {
    public final AppUpdater updater;
    public final double firstValue;
    public final double secondValue;
    public final double thirdValue;

    public UpdateProgressRunnable(AppUpdater updater, double firstValue, double secondValue, double thirdValue) {
        this.updater = updater;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void run() {
        this.updater.updateProgressUi(this.firstValue, this.secondValue, this.thirdValue);
    }
}
