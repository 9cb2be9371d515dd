/*
 * Extends the download task so each finished or cancelled download reports its item and result to
 * a DownloadResultCallback. Every task built through createNext carries the same callback, so one
 * listener sees the whole chain and can tell when it ends.
 */
package tv.zalvetra.console.util;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;

public class QueuedDownloadTask extends DownloadApkTask {

    DownloadResultCallback listener2;

    public QueuedDownloadTask(Collection<QueuedDownload> queue, Context context, DownloadResultCallback resultListener) {
        // The stats source is the poller's simple class name, with no stats value.
        super(queue, context, QueuedDownloadPoller.class.getSimpleName(), null);
        listener2 = resultListener;
    }

    public QueuedDownloadTask(Iterator<QueuedDownload> iterator, Context
            context, String statsSource, String statsValue,
            DownloadResultCallback listener2) {
        super(iterator, context, statsSource, statsValue);
        this.listener2 = listener2;
    }

    @Override
    protected void finishDownload(Void result) {
        // The result is reported before the parent's own finish handling runs.
        if (listener2 != null) {
            listener2.onDownloadResult(getCurrentItem(), getResult());
        }
        super.finishDownload(result);
    }

    @Override
    protected void onCancelled(Void result) {
        if (listener2 != null) {
            listener2.onDownloadResult(getCurrentItem(), getResult());
        }
    }

    @Override
    protected DownloadApkTask createNext(Iterator<QueuedDownload> queueIter,
            Context context, String statsSource, String statsValue) {

        return new QueuedDownloadTask(queueIter, context,
                statsSource, statsValue, listener2);
    }
}
