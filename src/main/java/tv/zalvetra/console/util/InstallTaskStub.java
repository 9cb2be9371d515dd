/*
 * Declares an empty package-private class with no members.
 */
package tv.zalvetra.console.util;

class InstallTaskStub {
}
