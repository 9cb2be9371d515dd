/*
 * Null-tolerant string helpers.
 */
package tv.zalvetra.console.internal.util;

public class StringUtils {
    /**
     * Skips null tokens and tokens whose toString is empty, and sets delim to j only after the
     * first kept token; join(",", "a", null, "", 3) gives "a,3", and all-empty input gives "".
     */
    public static String join(String j, Object... tokens) {
        StringBuilder sb = new StringBuilder();
        String delim = "";
        for (Object token : tokens) {
            String encoded;
            if (token == null) {
                encoded = null;
            } else {
                encoded = token.toString();
            }
            if (encoded != null && encoded.length() > 0) {
                sb.append(delim).append(encoded);
                delim = j;
            }
        }
        return sb.toString();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
