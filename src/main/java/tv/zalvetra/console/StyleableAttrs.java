package tv.zalvetra.console;

/**
 * Styleable attribute arrays used by the custom views (indices as in R.styleable).
 */
public final class StyleableAttrs {
    /** 0 text size, 1 text colour */
    public static final int[] StarsView = R.styleable.StarsView;
    /** 6 rows fading edge length */
    public static final int[] LeanbackTheme = R.styleable.LeanbackTheme;
}
