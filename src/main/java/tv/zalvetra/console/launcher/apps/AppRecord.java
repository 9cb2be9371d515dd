/*
 * Immutable view of one row of the app bundle table as built by AppVersionStore.listRecent, with
 * its two timestamps parsed into Dates.
 */
package tv.zalvetra.console.launcher.apps;

import java.util.Date;

public class AppRecord {
    public final String packageName;
    public final String installedVersion;
    public final String installedContentRating;
    public final Long downloadId;
    public final Date lastLaunchedAt;
    public final Date lastDownloadedAt;

    AppRecord(String packageName, String installedVersion, String installedContentRating,
            String installedUploadedAt, Long downloadId, String lastLaunchedAt,
            String lastDownloadedAt) {
        this.packageName = packageName;
        this.installedVersion = installedVersion;
        this.installedContentRating = installedContentRating;
        this.downloadId = downloadId;
        // parseDateSafely returns null for a missing or unparseable value and logs the failure
        // under this package name.
        this.lastLaunchedAt = AppVersionStore.parseDateSafely(lastLaunchedAt, this.packageName);
        this.lastDownloadedAt = AppVersionStore.parseDateSafely(lastDownloadedAt, this.packageName);
    }
}
