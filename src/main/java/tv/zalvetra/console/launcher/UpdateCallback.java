/*
 * Single action invoked by SystemUpdateDialog when its update or postpone button is clicked.
 */
package tv.zalvetra.console.launcher;

public interface UpdateCallback {
   public abstract void onUpdateAction();
}
