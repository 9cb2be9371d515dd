/*
 * Parses a dotted version string into integer major, minor and patch values, orders versions field
 * by field, and prints them as v<major>.<minor>.<patch>.
 */
package tv.zalvetra.console.util;

final public class AppVersion implements Comparable
{
    @Override
    public int compareTo(Object another) {
        return compareVersion((AppVersion) another);
    }

    /**
     * Needs at least one dot, since with none indexOf gives -1 and substring throws. Text after
     * the patch digits is cut off, so "1.2.3-beta" gives 1, 2, 3, while "1.2" gives patch 0.
     */
    AppVersion(String rawValue) {
        int firstDotIndex = rawValue.indexOf('.');
        major = Integer.parseInt(rawValue.substring(0, firstDotIndex));
        int secondDotIndex = rawValue.indexOf('.', firstDotIndex + 1);
        if (secondDotIndex < 0)
            secondDotIndex = rawValue.length();
        minor = Integer.parseInt(rawValue.substring(firstDotIndex + 1, secondDotIndex));
        patch = secondDotIndex < rawValue.length()
                ? Integer.parseInt(rawValue.substring(secondDotIndex + 1).replaceFirst("\\D.*$", ""))
                : 0;
    }

    /**
     * Compares major, then minor, then patch, and only the sign of the result matters: 1.4.0
     * against 1.2.9 returns 2 from the minor step.
     */
    public int compareVersion(AppVersion otherValue)
    {
        int returnValue = major - otherValue.major;
        if (0 != returnValue)
            return returnValue;
        returnValue = minor - otherValue.minor;
        if (0 != returnValue)
            return returnValue;
        returnValue = patch - otherValue.patch;
        return returnValue;
    }
    private int major;
    private int minor;
    private int patch;

    public String toString()
    {
        return String.format("v%d.%d.%d", major, minor, patch);
    }
}
