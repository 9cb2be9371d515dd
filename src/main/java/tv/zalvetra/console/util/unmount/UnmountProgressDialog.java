package tv.zalvetra.console.util.unmount;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertDialog;

/**
 * Shows a progress dialog. Processes downloads before doing the actual unmount.
 */
public class UnmountProgressDialog extends DialogFragment {
    private static final String TAG = UnmountProgressDialog.class.getSimpleName();

    private MediaUnmountReceiver receiver;

    Handler handler;

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable and indeterminate, so it stays up until the flow dismisses it.
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(R.string.unmount_progress_dialog_title);
        progress.setMessage(getString(R.string.unmount_progress_dialog_message));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        setCancelable(false);
        return progress;
    }

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both are created here, before onResume registers the receiver and before any success
        // message needs the handler.
        receiver = new MediaUnmountReceiver(this);
        handler = new Handler();
    }

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register a filter for unmounted broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // The media broadcasts carry file data URIs; without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");
        // Paired with the unregister in onPause, so the receiver is active only while resumed.
        getActivity().registerReceiver(receiver, filter);

        // Fire the downloads check task
        DownloadsCheckTask task = new DownloadsCheckTask(this, getActivity());
        // Every resume starts a new check. It uses the thread pool so it does not queue behind
        // other AsyncTasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the registration in onResume.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Unmounts external storage. Displays an error dialog on failure or updates the progress
     * message on success.
     * 
     * @param context the calling context
     */
    final void checkUnmountResult(Context context) {
        // Unmount external storage
        if (!StorageUnmounter.unmountExternalStorage(context)) {
            // The unmount call failed, so display an error
            UnmountErrorDialog dialog = new UnmountErrorDialog();
            // The error dialog is shown before this one is dismissed, so the flow can continue
            // through Retry.
            dialog.show(getFragmentManager(), "errorDialog");
            dismiss();
        } else {
            // Unmounting is under way. The dialog goes away when an
            // unmounted broadcast comes through.
            Dialog dialog = getDialog();
            // Resets the progress text, which may still say downloads are being removed. The
            // dialog stays up until MediaUnmountReceiver gets a broadcast.
            String message = getString(R.string.unmount_progress_dialog_message);
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setMessage(message);
            } else if (dialog instanceof OuyaAlertDialog) {
                ((OuyaAlertDialog) dialog).setMessage(message);
            }
        }
    }
}
