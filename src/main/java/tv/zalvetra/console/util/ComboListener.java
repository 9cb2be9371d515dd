/*
 * Callback that KeyCombo invokes when its key sequence completes.
 */
package tv.zalvetra.console.util;

/**
 * An object to be notified when keycombo is complete
 * 
 *  @see CheatCodeDetector#addCombo(ComboListener, int...)
 *
 */
public interface ComboListener {
    public void onComboEntered();
}
