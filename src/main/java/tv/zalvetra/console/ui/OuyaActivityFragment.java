/*
 * Fragment base that keeps its activity, on attach, as an OuyaActivityInterface for subclasses;
 * activityInterface stays null until onAttach runs.
 */
package tv.zalvetra.console.ui;

import android.app.Activity;

public class OuyaActivityFragment extends ScalingFragment {
    protected OuyaActivityInterface activityInterface;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A host activity without the interface fails at attach with a ClassCastException that
        // names the activity.
        try {
            activityInterface = (OuyaActivityInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OuyaActivityInterface");
        }
    }
}
