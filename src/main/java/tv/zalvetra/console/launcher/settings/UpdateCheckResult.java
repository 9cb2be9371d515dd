/*
 * Mutable holder filled by the update check with a failure flag and a pending update.
 */
package tv.zalvetra.console.launcher.settings;

import tv.zalvetra.console.util.PendingValue;

final class UpdateCheckResult {
    boolean failed;
    PendingValue update;
}
