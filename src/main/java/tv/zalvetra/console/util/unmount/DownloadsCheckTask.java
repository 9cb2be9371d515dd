package tv.zalvetra.console.util.unmount;

import android.content.Context;

import java.util.ArrayList;

import tv.zalvetra.console.util.CancelExternalDownloadsTask;

/**
 * Async task to check for downloads on external storage
 */
class DownloadsCheckTask extends CancelExternalDownloadsTask {

    /**
     * The progress dialog that started this task; follow-up dialogs and the unmount go through it.
     */
    final UnmountProgressDialog fragment;

    /**
     * Creates a new task with the given context.
     * 
     * @param context the calling context
     */
    public DownloadsCheckTask(UnmountProgressDialog fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Loads the active downloads.
     */
    @Override
    protected ArrayList queryDownloads(Object... params) {
        return super.queryDownloads(params);
    }

    /**
     * Shows a dialog if we have active downloads, otherwise unmounts the storage.
     */
    @Override
    protected void onDownloadsLoaded(ArrayList downloads) {
        // If any download is active, the user is asked first, and the count drives the message.
        if (downloads.size() > 0) {
            UnmountDownloadsDialog dialog = new UnmountDownloadsDialog();
            dialog.setCount(downloads.size());
            dialog.setCallback(new RemoveDownloadsCallback(this, downloads));
            dialog.show(fragment.getFragmentManager(), "dialog");
        } else {
            // See if we can find our context
            Context context = getContext();
            // When getContext() returns null, there is no unmount and the progress dialog stays
            // up.
            if (context != null) {
                // Unmount the media
                fragment.checkUnmountResult(context);
            }
        }
    }
}
