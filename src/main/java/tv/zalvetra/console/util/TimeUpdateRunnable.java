/*
 * Each run calls the task's startDownload with the current wall-clock time in milliseconds.
 */
package tv.zalvetra.console.util;

class TimeUpdateRunnable implements Runnable
{
    final DownloadApkTask task;

    TimeUpdateRunnable(final DownloadApkTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.startDownload(System.currentTimeMillis());
    }
}
