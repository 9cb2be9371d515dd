/*
 * Plain mutable holder of two public fields and one package-private flag, with no behavior.
 */
package tv.zalvetra.console.util;

public final class PendingValue
{
    public boolean active = false;
    public Long expiresAt = null;
    boolean flagged = false;
}
