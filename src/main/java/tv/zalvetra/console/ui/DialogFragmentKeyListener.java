/*
 * Key listener that an OuyaDialogFragment installs on its dialog. It routes keys through
 * InputDispatcher with the fragment's dispatcher unless the dialog is an OuyaDialog.
 */
package tv.zalvetra.console.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tv.zalvetra.console.api.InputDispatcher;

class DialogFragmentKeyListener implements DialogInterface.OnKeyListener
{
    final OuyaDialogFragment fragment;
    private boolean handlingKey;

    DialogFragmentKeyListener(OuyaDialogFragment fragment) {
        this.fragment = fragment;
        handlingKey = false;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean result = false;

        // An OuyaDialog routes its own input in dispatchKeyEvent, so for it false is returned and
        // the key takes the normal path.
        if (!(fragment.getDialog() instanceof OuyaDialog)) {
            // If dispatch re-enters onKey, the flag makes the nested call return false instead of
            // dispatching again.
            if (!handlingKey) {
                handlingKey = true;
                result = InputDispatcher.dispatch(keyEvent, fragment.getDialog().getCurrentFocus(),
                        fragment.keyDispatcher);
                handlingKey = false;
            }
        }

        return result;
    }
}
