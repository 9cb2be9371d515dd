/*
 * Lets a caller ask for focus before the fragment's content is ready. The flag stays set until
 * applyPendingFocus finds a view; it then requests focus on that view and clears the flag.
 */
package tv.zalvetra.console.launcher.developer;

import android.app.Fragment;

public abstract class PendingFocusFragment extends Fragment {
    private boolean pendingFocus = false;

    public void requestFocusLater() {
        pendingFocus = true;
    }

    protected void applyPendingFocus() {
        if (pendingFocus && getView() != null) {
            getView().requestFocus();
            pendingFocus = false;
        }
    }
}
