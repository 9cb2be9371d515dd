/*
 * Enumerates three background kinds, Default, Home and Details, with no further data.
 */
package tv.zalvetra.console.launcher;

public enum BackgroundType {
    Default,
    Home,
    Details
}
