/*
 * Feeds input received through InputCallback into the dialog of an OuyaDialogFragment. Key events
 * go to the dialog first. A D-pad press the dialog did not handle becomes a focus move from the
 * dialog's focused view. Generic motion events pass straight through.
 */
package tv.zalvetra.console.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tv.zalvetra.console.api.InputCallback;

/**
 * Passes input events to the dialog of the owning fragment and moves focus on D-pad presses
 * that the dialog did not handle.
 */
class DialogKeyDispatcher implements InputCallback {

    final OuyaDialogFragment owner;

    DialogKeyDispatcher(OuyaDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean dispatchKey(KeyEvent keyEvent) {
        // The fragment must hold a dialog whenever input arrives, because the result is used
        // without a null check.
        final Dialog dialog = owner.getDialog();
        boolean handled = dialog.dispatchKeyEvent(keyEvent);

        // Only key-down moves focus, so one press moves focus once and the matching key-up is left
        // unhandled.
        if (!handled && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            final View focused = dialog.getCurrentFocus();

            final int direction;
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = View.FOCUS_DOWN;
                    break;
                default:
                    direction = -1;
                    break;
            }

            // Non-D-pad keys map to -1, and with no focused view there is no start point; both
            // leave handled false.
            if (direction != -1 && focused != null) {
                View nextTarget = focused.focusSearch(direction);
                if (nextTarget != null) {
                    // handled reports whether focus actually moved, so a search that finds no
                    // neighbour in that direction returns false.
                    handled = nextTarget.requestFocus(direction);
                }
            }
        }

        return handled;
    }

    @Override
    public boolean dispatchGenericMotion(MotionEvent motionEvent) {
        return owner.getDialog().dispatchGenericMotionEvent(motionEvent);
    }
}
