/*
 * Empty package-private class with no members or behavior.
 */
package tv.zalvetra.console.launcher.discover;

class TilePlaceholder {
}
