/*
 * Grid of installed apps that reloads on every start through LoadAppsTask; its handler is passed
 * on to each tile it creates.
 */
package tv.zalvetra.console.launcher.developer;

import android.os.Handler;

public class AppsFragment extends GridFragment {

    Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        new LoadAppsTask(this, getActivity()).execute();
    }
}
