/*
 * Holds a two-element int array and the index constants that pick its entries.
 */
package tv.zalvetra.console.util;

@SuppressWarnings("javadoc")
public final class OuyaTextViewAttrs {
    public static final int[] OuyaTextView = {
            2130772006, 2130772007
    };
    /**
     * These indexes select the first (0) and second (1) array entries.
     */
    public static final int OuyaTextView_typeface = 0;
    public static final int OuyaTextView_hollow = 1;
}
