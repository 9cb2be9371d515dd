/*
 * Declares an empty class, visible only within its package.
 */
package tv.zalvetra.console.launcher.ui;

class Placeholder {
}
