/*
 * Confirmation dialog for removing an app. It reads the package name and flags from its arguments
 * and picks its message by whether external storage is available. It can also show a keep-data
 * checkbox. Confirming starts an UninstallTask for the package. The dismiss action runs only when
 * the dialog closes without the uninstall button being pressed.
 */
package tv.zalvetra.console.launcher.store;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.util.UninstallTask;

public class UninstallDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * True from newInstance until the uninstall button is pressed; onDismiss runs the dismiss
     * action only while it is true.
     */
    private boolean uninstalled;
    private boolean externalAvailable;
    private boolean showCheckbox;
    private String packageName;
    private Runnable onDismissAction;
    /**
     * Null unless showCheckbox was set when the dialog was built.
     */
    private CheckBox keepDataCheckbox;

    /**
     * The package name and flags are kept in fragment arguments, so an instance the system
     * recreates restores them; onDismissAction lives only in a field and is not kept.
     */
    public static UninstallDialogFragment newInstance(String packageName, boolean externalAvailable, boolean showCheckbox, Runnable onDismissAction)
    {
        UninstallDialogFragment fragment = new UninstallDialogFragment();
        fragment.onDismissAction = onDismissAction;
        fragment.uninstalled = true;
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        args.putBoolean("externalAvailable", externalAvailable);
        args.putBoolean("showCheckbox", showCheckbox);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The fields are refilled from the arguments each time, so a fragment the system recreates
        // gets the same package and flags.
        Bundle args = getArguments();
        if (args != null) {
            packageName = args.getString("packageName");
            externalAvailable = args.getBoolean("externalAvailable");
            showCheckbox = args.getBoolean("showCheckbox");
        }
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.details_uninstall);
        if (externalAvailable)
            builder.setMessage(R.string.uninstall_message);
        else
            builder.setMessage(R.string.uninstall_message_external_not_available);
        if (showCheckbox) {
            // The root view of the checkbox layout is itself the CheckBox.
            keepDataCheckbox = (CheckBox) View.inflate(getActivity(), R.layout.uninstall_checkbox, null);
            builder.setCustomView(keepDataCheckbox);
        }
        builder.setPositiveButton(R.string.details_uninstall, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == Dialog.BUTTON_POSITIVE) {
            // keepDataCheckbox is read only when showCheckbox is set, which is exactly when it was
            // created. Otherwise the keep-data choice passed on is false.
            new UninstallTask(packageName, false, showCheckbox && keepDataCheckbox.isChecked(), this.getActivity()).execute();
            uninstalled = false;
        }
        // Both buttons dismiss the dialog, which leads to onDismiss.
        dismiss();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // A fragment recreated by the system has uninstalled false and no action, so it skips this
        // step.
        if (uninstalled)
            onDismissAction.run();
    }
}
