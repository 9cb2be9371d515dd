/*
 * Empty package-private class with no fields or methods.
 */
package tv.zalvetra.console.launcher.settings;

class SettingsStub {
}
