/*
 * Holds one download row for DownloadQueryTask: two ids and a package name.
 */
package tv.zalvetra.console.util;

public class DownloadRecord {
    public long recordId;
    public long downloadId;
    public String packageName;
}
