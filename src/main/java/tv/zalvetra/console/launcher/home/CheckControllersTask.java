/*
 * Runnable that HomeActivity posts on its handler for controller polling; each run calls
 * checkControllers again.
 */
package tv.zalvetra.console.launcher.home;

class CheckControllersTask implements Runnable {

  final HomeActivity home;

  CheckControllersTask(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void run() {
    home.checkControllers();
  }
}
