/*
 * Hosts the download-location chooser as an activity without a title bar. It stores the app title
 * from the launching intent and shows the chooser dialog fragment, giving it this activity.
 */
package tv.zalvetra.console.launcher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ChooseDownloadLocationActivity extends Activity {

    String appTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appTitle = getIntent().getStringExtra("extra_app_title");
        new ChooseDownloadLocationFragment(this).show(getFragmentManager(), "dialog");
    }
}
