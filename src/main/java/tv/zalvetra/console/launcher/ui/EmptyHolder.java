/*
 * Declares an empty package-private class with no fields or methods.
 */
package tv.zalvetra.console.launcher.ui;

class EmptyHolder {
}
