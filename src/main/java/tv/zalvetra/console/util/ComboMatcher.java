/*
 * Tracks how far one attempt at a key sequence has advanced, with position as the index of the
 * next expected key.
 */
package tv.zalvetra.console.util;

import android.view.KeyEvent;

import java.util.List;

class ComboMatcher {
    
    final CheatCodeDetector detector;
    int position;
    
    ComboMatcher(CheatCodeDetector detector) {
        this.detector = detector;
        this.position = 0;
    }
    
    KeyMatchResult match(List keys, int keyCode, KeyEvent evt) {
        // A matcher that has reported COMPLETE must not be called again; KeyCombo clears all
        // matchers on completion.
        if (position >= keys.size()) {
            throw new RuntimeException("Past end of list");
        }
        
        KeyMatchResult result;
        if (((Integer)keys.get(position)).intValue() == keyCode) {
            position++;
            // For keys [UP, UP, DOWN], position goes 1, 2, 3, and only the step to 3 reports
            // COMPLETE.
            if (position == keys.size()) {
                result = KeyMatchResult.COMPLETE;
            } else {
                result = KeyMatchResult.INCREMENTAL_PROGRESS;
            }
        } else {
            result = KeyMatchResult.DELETE_THIS;
        }
        
        return result;
    }
}
