/*
 * Asks the user whether a download should go to internal or external storage and reports the
 * answer by broadcast. The two choice buttons, a media eject, a cancel and an unmounted real
 * external card all end in finishWithResult. That method sends the result code, limited to the
 * package named in the launching intent when there is one, then dismisses the dialog and finishes
 * the host activity. The eject receiver is registered only between onResume and onPause.
 */
package tv.zalvetra.console.launcher.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.console.ui.OuyaDialogFragment;
import tv.zalvetra.console.util.FileUtils;
import tv.zalvetra.console.util.StorageLocation;
import tv.zalvetra.console.util.StorageUtils;

class ChooseDownloadLocationFragment extends OuyaDialogFragment {

    final ChooseDownloadLocationActivity activity;
    private String targetPackage;
    private final Object lock = new Object();
    /**
     * One receiver instance is kept so the object registered in onResume is the same one
     * unregistered in onPause.
     */
    final BroadcastReceiver ejectReceiver = new MediaEjectReceiver(this);

    ChooseDownloadLocationFragment(ChooseDownloadLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing extra leaves this null, and the result broadcast is then not limited to one
        // package.
        targetPackage = activity.getIntent().getStringExtra("extra_destination_package");
        View view = View.inflate(getActivity(), R.layout.dialog_external_storage, null);

        final OuyaAlertBuilder alertBuilder = new OuyaAlertBuilder(getActivity());
        alertBuilder.setCustomView(view);

        final OuyaAlertDialog dialog = alertBuilder.create();

        view.findViewById(R.id.internal_button).setOnClickListener(new InternalStorageClickListener(this));
        view.findViewById(R.id.external_button).setOnClickListener(new ExternalStorageClickListener(this));
        ((TextView)view.findViewById(R.id.message)).setText(getString(R.string.select_download_location, activity.appTitle));
        ((TextView)(view.findViewById(R.id.internal_space))).setText(StorageUtils.getStorageName(getActivity(), FileUtils.getStoragePath()));
        ((TextView)(view.findViewById(R.id.external_space))).setText(StorageUtils.getStorageName(getActivity(), Environment.getExternalStorageDirectory().getPath()));

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Media eject intents carry the mount point as a file URI, so without the file data scheme
        // no eject intent would match this filter.
        getActivity().registerReceiver(ejectReceiver, new IntentFilter(Intent.ACTION_MEDIA_EJECT) {{
            addDataScheme("file");
        }});

        // With emulated external storage there is no separate card to lose, so the mounted check
        // applies only to real external media; an unmounted card ends the dialog at once with
        // INVALID_STORAGE.
        if (!Environment.isExternalStorageEmulated()) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                finishWithResult(ejectReceiver, StorageLocation.INVALID_STORAGE);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out counts as no choice and reports INVALID_STORAGE, so the requester still gets
        // an answer.
        finishWithResult(ejectReceiver, StorageLocation.INVALID_STORAGE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(ejectReceiver);
    }

    final void finishWithResult(BroadcastReceiver ejectReceiver, final StorageLocation value) {
        Log.d("ChooseDownloadLocationFragment", "Chose location: " + value.toString());
        // Receivers read the chosen location from extra_result_code as the StorageLocation's
        // numeric value.
        Intent intent = new Intent("tv.zalvetra.action.RESULT_BROADCAST");
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        }
        intent.putExtra("extra_result_code", value.getValue());
        getActivity().sendBroadcast(intent);
        dismiss();
        getActivity().finish();
    }
}
