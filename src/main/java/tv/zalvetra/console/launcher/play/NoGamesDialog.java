/*
 * An alert shown when there are no games, with one button that leads to the discover screen. The
 * owner passes an action when the dialog is created. The action runs when the button is pressed,
 * and also on each dismissal while cancelOnDismiss is true.
 */
package tv.zalvetra.console.launcher.play;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

public class NoGamesDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private Runnable onDismissAction;
    /**
     * True by default, so dismissing the dialog runs the action unless the owner turns this off
     * first.
     */
    private boolean cancelOnDismiss = true;

    public static NoGamesDialog newInstance(Runnable onDismissAction) {
        NoGamesDialog dialog = new NoGamesDialog();
        dialog.onDismissAction = onDismissAction;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OuyaAlertBuilder builder = new OuyaAlertBuilder(getActivity());
        builder.setTitle(R.string.go_find_games_oh_great_gamer_title);
        builder.setMessage(R.string.go_find_games_oh_great_gamer);
        builder.setPositiveButton(R.string.no_play_games_goto_discover, this);
        
        return builder.create();
    }

    // Listener for when the user hits "Go to Discover"
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dismiss action runs before the discover screen is opened with an ACTION_VIEW intent.
        onDismissAction.run();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/discover"));
        getActivity().startActivity(intent);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (cancelOnDismiss) {
            // Not run when the dialog was closed because games were found.
            onDismissAction.run();
        }
    }
    
    public void setCancelOnDismiss(boolean cancel) {
        cancelOnDismiss = cancel;
    }
}
