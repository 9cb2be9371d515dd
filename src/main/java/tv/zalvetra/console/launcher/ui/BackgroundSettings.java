/*
 * Holds a star backdrop style, a star count and an animation flag as one value, with a copy method
 * and field-by-field equals and hashCode so two settings can be compared as values.
 */
package tv.zalvetra.console.launcher.ui;

class BackgroundSettings {
    StarStyle backdrop;
    int count;
    boolean animated;

    public BackgroundSettings() {
    }

    private BackgroundSettings(final StarStyle backdrop, final int count, final boolean animated) {
        setValues(backdrop, count, animated);
    }

    public void setValues(final StarStyle _backdrop, final int _count, final boolean _animated) {
        backdrop = _backdrop;
        count = _count;
        animated = _animated;
    }

    /**
     * The copy gets its own three fields, but its backdrop points to the same StarStyle object,
     * because only the reference is passed.
     */
    public BackgroundSettings copy() {
        return new BackgroundSettings(backdrop, count, animated);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BackgroundSettings that = (BackgroundSettings) o;

        if (animated != that.animated) return false;
        if (count != that.count) return false;
        // Two null backdrops count as equal, and a null backdrop never equals a non-null one.
        if (backdrop != null ? !backdrop.equals(that.backdrop) : that.backdrop != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order equals checks them. For example, a null backdrop,
        // count 2 and animated true give (0*31+2)*31+1 = 63.
        int result = backdrop != null ? backdrop.hashCode() : 0;
        result = 31 * result + count;
        result = 31 * result + (animated ? 1 : 0);
        return result;
    }
}
