/*
 * Delayed retry from FeaturedLoadCallback; it requests the playlist again only if the binder's
 * services are connected, and otherwise does nothing.
 */
package tv.zalvetra.console.launcher.home;

class RetryLoadTask implements Runnable {

  final FeaturedLoadCallback owner;

  RetryLoadTask(FeaturedLoadCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.home.tickers.isAllConnected()) {
      owner.home.clearCurrentActivity();
    }
  }
}
