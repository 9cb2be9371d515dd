/*
 * Posted by onRestoreInstanceState to set the saved menu selection after focus has been requested.
 */
package tv.zalvetra.console.launcher.home;

class SelectPositionTask implements Runnable {

  final HomeActivity home;
  final int position;

  SelectPositionTask(HomeActivity home, int position) {
    this.home = home;
    this.position = position;
  }

  @Override
  public void run() {
    home.menuGrid.setSelectedPosition(position);
  }
}
