/*
 * Handles the code-entry dialog's continue button. It reads the typed text, looks it up in the
 * dialog's commands map, and runs the match if there is one; otherwise it shows an invalid-code
 * toast. The dialog is dismissed in both cases.
 */
package tv.zalvetra.console.launcher;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tv.zalvetra.console.R;

class ContinueClickListener implements View.OnClickListener {
   final CodeEntryDialog dialog;
   final View view;

   ContinueClickListener(CodeEntryDialog dialog, View view) {
      this.dialog = dialog;
      this.view = view;
   }

   public void onClick(View v) {
      String input = ((EditText) view
            .findViewById(R.id.code_entry)).getText().toString();
      Runnable command = (Runnable) dialog.commands
            .get(input);
      // Empty or unknown input gets null from the map and takes the toast branch.
      if (command != null) {
         command.run();
         dialog.dismiss();
      } else {
         Toast.makeText(dialog.getActivity(),
               R.string.invalid_code_entered, Toast.LENGTH_SHORT)
               .show();
         dialog.dismiss();
      }
   }
}
