/*
 * Lists apps in a vertical grid for managing custom launchers, with the A and B buttons labelled
 * select and back. A LauncherQueryTask loads the list each time the screen resumes, and it is
 * cancelled on pause if it has not completed.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.leanback.GridUtils;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;
import tv.zalvetra.console.launcher.leanback.VerticalGridView;
import tv.zalvetra.console.ui.ControllerButtonLegend;

public class CustomLauncherActivity extends OuyaActivity {
    AppListAdapter adapter;
    ProgressBar spinner;
    private LauncherQueryTask loadTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_manage_custom_launchers);
        this.spinner = (ProgressBar) findViewById(R.id.manage_custom_launchers_spinner);
        VerticalGridView verticalGridView = (VerticalGridView) findViewById(R.id.manage_custom_launchers_menu);
        this.adapter = new AppListAdapter(this);
        // The AppListAdapter is wrapped in a PresenterAdapter before it goes to the grid, and the
        // highlight setup uses that wrapper.
        PresenterAdapter presenterAdapter = new PresenterAdapter(this.adapter);
        verticalGridView.setAdapter(presenterAdapter);
        GridUtils.setupFocusHighlight(presenterAdapter, 0, false);
        ControllerButtonLegend controllerLegend = getControllerLegend();
        controllerLegend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps, new Object[0]);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps, new Object[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is made on each resume, since an AsyncTask can be executed only once.
        this.loadTask = new LauncherQueryTask(this);
        this.loadTask.execute(new Void[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling with interrupt set to true stops a load that is still running when the screen
        // leaves; loadTask is set in onResume, which comes before onPause in the lifecycle.
        if (!this.loadTask.isCompleted()) {
            this.loadTask.cancel(true);
        }
    }
}
