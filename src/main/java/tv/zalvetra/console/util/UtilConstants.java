/*
 * A final class that declares no members, so it holds nothing.
 */
package tv.zalvetra.console.util;

public final class UtilConstants {
}
