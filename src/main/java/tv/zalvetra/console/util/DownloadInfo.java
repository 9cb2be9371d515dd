/*
 * Plain result holder for a download's id, finished and succeeded flags and local file path.
 */
package tv.zalvetra.console.util;

public class DownloadInfo
{
    public long downloadId;
    public boolean finished;
    public boolean succeeded;
    public String localFilename;
}
