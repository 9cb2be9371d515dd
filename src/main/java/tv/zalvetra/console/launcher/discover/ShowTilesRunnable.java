/*
 * Runs on the UI thread after onClear and logs the page's load time through the activity, passing
 * the tiles collected by uuid.
 */
package tv.zalvetra.console.launcher.discover;

class ShowTilesRunnable implements Runnable {
    final DiscoverPresenter presenter;

    ShowTilesRunnable(DiscoverPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.activity.logLoadTime(presenter.tilesByUuid.values());
    }
}
