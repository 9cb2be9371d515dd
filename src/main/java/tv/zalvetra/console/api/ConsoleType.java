/*
 * Device kinds that OuyaPlatform tells apart; UNKNOWN means not a supported console.
 */
package tv.zalvetra.console.api;

/**
 * The kinds of device the launcher runs on.
 */
public enum ConsoleType
{
    OUYA,
    MOJO,
    UNKNOWN
}
