/*
 * Single-method callback for work started through perform(), which takes no arguments.
 */
package tv.zalvetra.console.launcher.settings;

public interface Action {
    void perform();
}
