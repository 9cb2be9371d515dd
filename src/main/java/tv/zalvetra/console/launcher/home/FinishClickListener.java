/*
 * OK-button handler for NotSupportedDialogFragment; it finishes the host activity, since that
 * dialog can't be cancelled any other way.
 */
package tv.zalvetra.console.launcher.home;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

  final NotSupportedDialogFragment owner;

  FinishClickListener(NotSupportedDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    owner.getActivity().finish();
  }
}
