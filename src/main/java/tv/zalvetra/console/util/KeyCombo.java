/*
 * Matches one key sequence against the keys forwarded by CheatCodeDetector. It keeps a list of
 * ComboMatcher objects because a new attempt may begin while an older one is still in progress.
 */
package tv.zalvetra.console.util;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class KeyCombo {
    
    final CheatCodeDetector detector;
    ComboListener listener;
    List keys;
    List matchers;

    KeyCombo(CheatCodeDetector detector, ComboListener listener, List keys) {
        this.detector = detector;
        
        // A one-key combo would complete on its first key, which the first-key check in onKey
        // treats as an error.
        if (keys.size() < 2) {
            throw new RuntimeException("Too short of a key combo!");
        }
        
        this.listener = listener;
        this.keys = keys;
        
        int repeats = 0;
        int first = (Integer) keys.get(0);
        Iterator keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            int value = (Integer) keyIter.next();
            if (value == first) repeats += 1;
        }
        
        matchers = new ArrayList(repeats);
    }
    
    void onKey(int keyCode, KeyEvent event) {
        // Handle any existing matchers
        int t = 0;
        // t advances only on progress; after a remove, the next matcher shifts into index t, so it
        // is not skipped.
        while (t < matchers.size()) {
            ComboMatcher matcher = (ComboMatcher) matchers.get(t);
            KeyMatchResult result = matcher.match(keys, keyCode, event);
            switch (result) {
                case INCREMENTAL_PROGRESS:
                    t += 1; 
                    break;
                case DELETE_THIS:
                    matchers.remove(t); 
                    break;
                // Completion fires the listener, drops every partial attempt and returns, so the
                // completing key cannot also start a new attempt.
                case COMPLETE:
                    listener.onComboEntered();
                    matchers.clear();
                    return;
            };
        }
        
        // If the combo begins with this key, create a new matcher
        // and pass this event in.  Something has gone wrong if it
        // doesn't match.
        int comboStart = (Integer) keys.get(0);
        // For [UP, UP, DOWN] and presses UP, UP, UP, DOWN: the first UP starts m1; the second
        // advances m1 and starts m2; the third deletes m1, advances m2 and starts m3; DOWN
        // completes m2.
        if (comboStart == keyCode) {
            ComboMatcher matcher = new ComboMatcher(detector);
            KeyMatchResult result = matcher.match(keys, keyCode, event);
            if (result != KeyMatchResult.INCREMENTAL_PROGRESS) {
                throw new RuntimeException("Error handling first key");
            }
            matchers.add(matcher);
        }
    }
}
