/*
 * Turns the make menu grid's enabled, focusable and touch-mode focusable flags on or off together,
 * so a disabled menu cannot take focus either.
 */
package tv.zalvetra.console.launcher.developer;

class MenuEnableRunnable implements Runnable {
    
    final MakeActivity activity;
    final boolean enabled;
    
    MenuEnableRunnable(MakeActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }
    
    @Override
    public void run() {
        activity.menuGrid.setEnabled(enabled);
        activity.menuGrid.setFocusable(enabled);
        activity.menuGrid.setFocusableInTouchMode(enabled);
    }
    
}
