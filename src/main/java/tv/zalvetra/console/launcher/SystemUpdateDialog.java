/*
 * Non-cancellable alert offering a system update or a postponement. newInstance stores the blocked
 * flag and the two callbacks on the fragment, and onCreateDialog uses them. The blocked flag
 * selects which message text is shown; the negative button runs updateListener and the positive
 * button runs postponeListener, each through a small click listener.
 */
package tv.zalvetra.console.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class SystemUpdateDialog extends DialogFragment {
   private boolean blocked;
   UpdateCallback updateListener;
   UpdateCallback postponeListener;

   /**
    * Both callbacks must be non-null, since the click listeners call them without a check.
    */
   public static SystemUpdateDialog newInstance(boolean blocked,
         UpdateCallback updateListener, UpdateCallback postponeListener) {
      SystemUpdateDialog updateDialog = new SystemUpdateDialog();
      updateDialog.blocked = blocked;
      updateDialog.updateListener = updateListener;
      updateDialog.postponeListener = postponeListener;
      return updateDialog;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      final OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
      builder.setCancelable(false);
      // DialogFragment applies its own cancelable setting to the dialog it shows, so the fragment
      // and the builder are both set to false.
      setCancelable(false);
      builder.setTitle(R.string.system_update_title);
      builder
            .setMessage(blocked ? R.string.update_nonrequired_blocked_message
                  : R.string.update_nonrequired_message);
      builder.setNegativeButton(R.string.update_allcaps, new UpdateClickListener(this));
      builder.setPositiveButton(R.string.update_postpone,
            new PostponeClickListener(this));

      return builder.create();
   }
}
