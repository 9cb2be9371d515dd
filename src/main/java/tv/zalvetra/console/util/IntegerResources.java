/*
 * Holds one compile-time int constant, inlined wherever it is read.
 */
package tv.zalvetra.console.util;

public final class IntegerResources {
    public static final int button_legend_fade_time_ms = 2131361792;
}
