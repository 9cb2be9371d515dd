/*
 * Holds a list of KeyCombo objects and forwards every key it is given to each of them. Each combo
 * tracks its own partial matches and calls its listener when its sequence is finished. The event's
 * action is never checked, so every call counts as one press and the caller picks which events to
 * forward.
 */
package tv.zalvetra.console.util;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a mechanism for detecting key combos (aka "cheat codes")
 */
public class CheatCodeDetector {
    
    List combos = new ArrayList();

    /**
     * Adds a combo
     * 
     * Will trigger the listener if the keys described are pressed in order.
     * Presently is only implemented to detect key presses as discrete events,
     * and not handle ongoing key holds gracefully.
     * 
     * @param listener Object to be notified when the combo is entered
     * @param keyCodes The key codes describing the combo
     */
    public void addCombo(ComboListener listener, int... keyCodes) {
        List keyList = new ArrayList(keyCodes.length);
        // Each key code is boxed to Integer, the element type that KeyCombo and ComboMatcher cast
        // back to.
        for(int keyCode : keyCodes) keyList.add(keyCode);
        addCombo(listener, keyList);
    }
    
    public void addCombo(ComboListener listener, List keyList) {
        KeyCombo combo = new KeyCombo(this, listener, keyList);
        combos.add(combo);
    }
    
    public void onKeyEvent(int keyCode, KeyEvent event) {
        Iterator comboIter = combos.iterator();
        while (comboIter.hasNext()) {
            KeyCombo combo = (KeyCombo) comboIter.next();
            combo.onKey(keyCode, event);
        }
    }
}
