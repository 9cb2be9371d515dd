package tv.zalvetra.console.util.unmount;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.guide.GuideAction;
import tv.zalvetra.console.ui.OuyaAlertDialog;

// Actions for the confirmation of download removal
class RemoveDownloadsCallback extends GuideAction {
    final DownloadsCheckTask task;

    final ArrayList downloads;

    RemoveDownloadsCallback(DownloadsCheckTask task, ArrayList downloads) {
        this.task = task;
        this.downloads = downloads;
    }

    /*
     * (non-Javadoc)
     * @see tv.zalvetra.console.launcher.guide.GuideAction#perform()
     */
    @Override
    public void perform() {
        // See if we can find our context
        Context context = task.getContext();
        // With no context, nothing is cancelled or unmounted.
        if (context != null) {
            // Show that the downloads are being removed
            Dialog dialog = task.fragment.getDialog();
            // This text shows while downloads are cancelled; checkUnmountResult then replaces it.
            String message = task.fragment.getString(R.string.unmount_downloads_dialog_removing);
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setMessage(message);
            } else if (dialog instanceof OuyaAlertDialog) {
                ((OuyaAlertDialog) dialog).setMessage(message);
            }

            // Cancel any downloads and do the real unmount
            task.cancelDownloads(context, downloads);
            // Runs only after the downloads are cancelled, because the unmount must follow
            // cancellation.
            task.fragment.checkUnmountResult(context);
        }
    }

    /*
     * (non-Javadoc)
     * @see tv.zalvetra.console.launcher.guide.GuideAction#cancel()
     */
    @Override
    public void cancel() {
        // Closing the progress dialog ends the flow without unmounting.
        task.fragment.dismiss();
    }
}
