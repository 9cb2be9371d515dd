/*
 * Feeds key presses from a view into the EasterEggs cheat-code detector.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.KeyEvent;
import android.view.View;

class EasterEggKeyListener implements View.OnKeyListener {
    final EasterEggs eggs;

    EasterEggKeyListener(EasterEggs eggs) {
        this.eggs = eggs;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only key-down events are passed, so each press counts once.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            eggs.cheatCodeDetector.onKeyEvent(keyCode, keyEvent);
        }

        // Returning false leaves the event unconsumed, so normal key handling still runs.
        return false;
    }
}
