/*
 * Alert telling the user there is no space for an app, with a single button. show3 finds the
 * foreground activity through LauncherApplication and shows the fragment on that activity's
 * fragment manager. Any context can trigger it, provided its application context is a
 * LauncherApplication and a current activity exists.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class NoSpaceDialog extends DialogFragment {

   public static void show3(Context context) {
      LauncherApplication application = (LauncherApplication) context
            .getApplicationContext();
      Activity activity = application.getCurrentActivity();
      NoSpaceDialog dialog = new NoSpaceDialog();
      dialog.show(activity.getFragmentManager(), "dialog");
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      final OuyaAlertBuilder builder = new OuyaAlertBuilder(
            getActivity());
      builder.setTitle(R.string.no_space_for_app_title);
      builder.setMessage(R.string.no_space_for_app_message);
      // The null listener means the button has no extra action; the alert dialog closes itself
      // when the button is clicked.
      builder.setPositiveButton(R.string.no_space_for_app_button,
            null);

      return builder.create();
   }
}
