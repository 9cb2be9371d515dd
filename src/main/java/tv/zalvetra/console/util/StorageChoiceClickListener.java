/*
 * Handles a press on either storage button of the dialog that StorageUtils.showMoveDialog builds.
 * A press on the side the package is not on starts a move. It shows a non-cancelable progress
 * dialog, registers a PackageMoveReceiver for moved, move-failed and unmount broadcasts, and calls
 * PackageInstallUtil.movePackage. A press on the current side just calls onComplete. Either way it
 * then unregisters the eject receiver and dismisses the chooser.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.ui.OuyaAlertDialog;

final class StorageChoiceClickListener implements View.OnClickListener {

    final View view;
    final boolean currentIsExternal;
    final Activity activity;
    final String packageName;
    final ResultCallback callback;
    final BroadcastReceiver receiver;
    final OuyaAlertDialog dialog;

    StorageChoiceClickListener(View view, boolean currentIsExternal, Activity activity,
            String packageName, ResultCallback callback, BroadcastReceiver receiver,
            OuyaAlertDialog dialog) {
        this.view = view;
        this.currentIsExternal = currentIsExternal;
        this.activity = activity;
        this.packageName = packageName;
        this.callback = callback;
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View clicked) {
        // Any view other than the external button, that is the internal button, counts as choosing
        // internal storage.
        boolean moveToExternal = clicked == view.findViewById(R.id.external_button);
        // Example: installed internally, so currentIsExternal is false, and external is pressed,
        // so moveToExternal is true; true == true starts the move.
        if(moveToExternal == !currentIsExternal) {
            ProgressDialog progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            progressDialog.setTitle(R.string.package_moving_dialog_title);
            progressDialog.setMessage(activity.getResources().getString(R.string.package_moving_dialog_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            Window window = progressDialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            progressDialog.show();
            
            ToastUtils.showToast(activity, String.format(activity.getString(R.string.external_storage_warning), activity.getString(R.string.action_move)));

            IntentFilter filter = new IntentFilter("tv.zalvetra.PACKAGE_MOVED");
            filter.addAction("tv.zalvetra.PACKAGE_MOVE_FAILED");
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            BroadcastReceiver packageReceiver = new PackageMoveReceiver(activity, packageName, moveToExternal, callback, progressDialog);
            // Registered on the application context rather than the activity. PackageMoveReceiver
            // holds the progress dialog and callback for the rest of the move.
            activity.getApplicationContext().registerReceiver(packageReceiver, filter);
            PackageInstallUtil.movePackage(activity, packageName, moveToExternal);
        } else {
            callback.onComplete();
        }
        // dismiss, unlike cancel, does not invoke DialogCancelListener. The eject receiver is
        // therefore unregistered only here, and onComplete is not sent a second time.
        activity.unregisterReceiver(receiver);
        dialog.dismiss();
    }
}
