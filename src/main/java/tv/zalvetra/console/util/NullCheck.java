package tv.zalvetra.console.util;

/**
 * Checks for null arguments and throws {@link NullPointerException} if present.
 */
public final class NullCheck {
    /**
     * Check argument for null, throws {@link NullPointerException} if it is null.
     * @param name the name of the checked object, which will appear in the exception message.
     * @param obj the checked object
     * @throws NullPointerException
     */
    public static void checkNotNull(String name, Object obj) {
        // A null name still formats, giving "null: must not be null".
        if (obj == null)
            throw new NullPointerException(String.format("%s: must not be null", name));
    }
}
