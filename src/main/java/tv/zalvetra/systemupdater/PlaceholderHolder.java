/*
 * Declares an empty package-private class with no fields or methods.
 */
package tv.zalvetra.systemupdater;

class PlaceholderHolder {
}
