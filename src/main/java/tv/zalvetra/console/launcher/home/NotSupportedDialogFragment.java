/*
 * Modal dialog that HomeActivity shows when no session is signed in outside debug mode. Neither
 * the builder nor the fragment can be cancelled, so OK, which finishes the activity, is the only
 * way out.
 */
package tv.zalvetra.console.launcher.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class NotSupportedDialogFragment extends DialogFragment {

  public static void show2(Activity activity) {
    NotSupportedDialogFragment fragment = new NotSupportedDialogFragment();
    fragment.show(activity.getFragmentManager(), "dialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
    builder.setTitle(R.string.not_supported_title);
    builder.setMessage(R.string.not_supported_message);
    builder.setCancelable(false);
    // DialogFragment applies its own cancelable flag to the dialog it shows, so the builder's
    // setting alone would not hold.
    setCancelable(false);
    builder.setPositiveButton(android.R.string.ok, new FinishClickListener(this));
    return builder.create();
  }

}
