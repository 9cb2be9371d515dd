/*
 * Runnable that passes its stored progress, target and animate values to the bar's animateTo and
 * then registers itself as the bar's updater. update replaces the stored values, so a run still
 * pending applies whatever was set last.
 */
package tv.zalvetra.console.launcher.ui;

class VerticalProgressBarUpdater implements Runnable {
    private int progress;
    private int target;
    private boolean animate;
    final VerticalProgressBar progressBar;

    VerticalProgressBarUpdater(VerticalProgressBar progressBar, int progress, int target, boolean animate) {
        this.progressBar = progressBar;
        this.progress = progress;
        this.target = target;
        this.animate = animate;
    }

    public void run() {
        progressBar.animateTo(progress, target, animate);
        progressBar.updater = this;
    }

    public void update(int progress, int target, boolean animate) {
        this.progress = progress;
        this.target = target;
        this.animate = animate;
    }
}
