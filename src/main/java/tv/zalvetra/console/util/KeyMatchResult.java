/*
 * The three outcomes that ComboMatcher.match reports to KeyCombo: mismatch, partial match, full
 * match.
 */
package tv.zalvetra.console.util;

/**
 * Not really something other classes should be concerned with
 *
 */
enum KeyMatchResult {
    DELETE_THIS,
    INCREMENTAL_PROGRESS,
    COMPLETE
}
