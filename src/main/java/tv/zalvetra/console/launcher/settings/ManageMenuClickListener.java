/*
 * Maps each settings menu entry, by view id, to its action. Five start another activity, two run
 * background tasks, one clears the current activity, and one asks a crash-upload service to send
 * reports. Ids not listed here are ignored.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Intent;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.MessagesActivity;
import tv.zalvetra.console.launcher.startup.NetworkSetupActivity;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.widgets.OuyaTextView;

class ManageMenuClickListener implements MenuItemSelectionListener {

    final ManageActivity activity;

    ManageMenuClickListener(ManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(OuyaTextView button) {
        switch (button.getId()) {
            // MenuItemClickListener always passes the messages button's text view, whose id is
            // R.id.text. So when this listener is its handler, those clicks land in this case.
            case R.id.text: {
                Intent messagesIntent = new Intent(activity, MessagesActivity.class);
                activity.startActivity(messagesIntent);
                break;
            }
            case R.id.manage_account_button: {
                activity.clearCurrentActivity();
                break;
            }
            case R.id.controllers_button: {
                Intent myIntent = new Intent(activity, ManageControllersActivity.class);
                activity.startActivity(myIntent);
                break;
            }
            case R.id.network_settings_button: {
                Intent myIntent = new Intent(activity, NetworkSetupActivity.class);
                activity.startActivity(myIntent);
                break;
            }
            case R.id.update_notes_button: {
                // A new task is made each time because an AsyncTask can run only once. The task
                // shows the notes dialog itself.
                UpdateNotesTask updater = new UpdateNotesTask(activity);
                updater.execute();
                break;
            }
            case R.id.system_settings_button: {
                Intent myIntent = new Intent(activity, SystemSettingsActivity.class);
                activity.startActivity(myIntent);
                break;
            }
            case R.id.delete_accounts_button: {
                DeleteAccountsTask deleter = new DeleteAccountsTask(activity);
                // The task ignores its parameters, so null is passed as the single Void.
                deleter.execute((Void) null);
                break;
            }
            case R.id.ccsignup_button: {
                Intent paymentIntent = new Intent(activity, PaymentActivity.class);
                activity.startActivity(paymentIntent);
                break;
            }
            case R.id.crash_reports_button: {
                String crmsg = "Sending reports - see logact";
                Toast.makeText(activity, crmsg, Toast.LENGTH_LONG).show();
                // This is an implicit intent by action name. The toast only announces the upload
                // and does not report its result.
                Intent crashIntent = new Intent("tv.zalvetra.console.service.crashes.UPLOAD_CRASH_REPORTS");
                activity.startService(crashIntent);
                break;
            }
        }
    }
}
