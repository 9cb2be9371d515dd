/*
 * Click handler on DeviceInfoActivity that shows a CodeEntryDialog under the fragment tag
 * submitLogDialog, creating a new dialog on every click.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

import tv.zalvetra.console.launcher.CodeEntryDialog;

class SubmitLogClickListener implements View.OnClickListener {
    final DeviceInfoActivity activity;

    SubmitLogClickListener(DeviceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CodeEntryDialog codeEntryDialog = new CodeEntryDialog();
        codeEntryDialog.show(activity.getFragmentManager(), "submitLogDialog");
    }
}
