/*
 * Hidden debug dialog. onCreateView fills a table that maps exact typed strings to Runnable
 * commands, and onActivityCreated wires the continue and cancel buttons once the inflated view
 * exists. ContinueClickListener reads the typed text and looks it up in the shared commands map.
 * Each command holds this dialog so it can reach its activity.
 */
package tv.zalvetra.console.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaDialogFragment;

/**
 * Provides a hidden text entry that can invoke special debug commands. 
 */
public class CodeEntryDialog extends OuyaDialogFragment {
   /**
    * Keys are matched exactly and case-sensitively, so "Submit" does not find the "submit" entry.
    */
   final HashMap commands = new HashMap();
   static final String TAG = CodeEntryDialog.class.getSimpleName();

   /**
    * Runs on every onCreateView; putting an existing key replaces its value, so re-creating the
    * view keeps four entries rather than adding more.
    */
   private void registerCommands() {
      commands.put("DDDDDUUUUURRRRRLLLLL", new CacheTickleCommand(this));
      commands.put("DDUULLRRDDUULLRRLLLLL", new ClearConfigCommand(this));
      commands.put("submit", new SubmitLogsCommand(this));
      commands.put("RRRRRRRRRRYYYYYL", new ResetTutorialCommand(this));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      registerCommands();

      View view = inflater.inflate(
            R.layout.dialog_submitlogs, null, false);
      return view;
   }

   @Override
   public void onActivityCreated(Bundle arg0) {
      super.onActivityCreated(arg0);
      
      // getView returns the view built in onCreateView, so it is non-null here; before
      // onCreateView returns there is no view to wire.
      View view = getView();
      view.findViewById(R.id.continue_button).setOnClickListener(
            new ContinueClickListener(this, view));
      view.findViewById(R.id.cancel_button).setOnClickListener(
            new CancelClickListener(this));
   }

}
