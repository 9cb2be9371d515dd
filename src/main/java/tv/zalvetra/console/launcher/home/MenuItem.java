/*
 * Home menu entry: action is the case that HomeActivity.onClick switches on, and label is a string
 * resource id.
 */
package tv.zalvetra.console.launcher.home;

public class MenuItem {

  final HomeMenuAdapter owner;
  public int action;
  public int label;

  public MenuItem(HomeMenuAdapter owner, int action, int label) {
    this.owner = owner;
    this.action = action;
    this.label = label;
  }
}
