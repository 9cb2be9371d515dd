/*
 * Shows a grid of app tiles passed in by the launching intent, filtered by the account's content
 * rating. onCreate reads the apps list and title from the intent, then wires up the grid and a
 * ServiceBinder for the accounts service. onResume binds that service and onPause unbinds it.
 * onReady, the ServicesReadyListener callback, fetches the rating, refills the adapter with only
 * the allowed apps, sets the title and hides the spinner. Key presses on a tile are handed to that
 * tile's own TileInfo.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileAdapter;
import tv.zalvetra.console.launcher.store.adapter.TileGridView;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;
import tv.zalvetra.console.ui.ControllerButtonLegend;

public class AppsBucketActivity extends OuyaActivity
        implements ServicesReadyListener, TileGridView.TileKeyListener
{
    private static final String logTag = AppsBucketActivity.class.getSimpleName();

    private ProgressBar spinner;
    private TextView titleView;
    private TileGridView gridView;
    private TileAdapter adapter;

    private Uri dataUri;
    private String title;
    /**
     * Raw list read from the "apps" extra; onReady treats each element as an AppDescription, and a
     * null list makes onResume finish the activity.
     */
    private ArrayList apps;

    private ServiceBinder accountHelper;
    /**
     * Content rating fetched in onReady and used to decide which apps are shown; it stays null if
     * fetching it throws a RemoteException.
     */
    private ContentRating ageGate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apps_bucket);

        final Intent intent = getIntent();
        dataUri = intent.getData();
        apps = intent.getParcelableArrayListExtra("apps");
        title = intent.getStringExtra("title");

        titleView = (TextView) findBucketView(R.id.bucket_title);
        gridView = (TileGridView) findBucketView(R.id.bucket_list);
        spinner = (ProgressBar) findBucketView(R.id.bucket_spinner);

        // initialize the tile grid
        adapter = new TileAdapter(this);
        // Automatic notification is off, so the adds in onReady cause one refresh at
        // notifyDataSetChanged instead of one per tile.
        adapter.setNotifyOnChange(false);
        gridView.setAdapter(adapter);
        gridView.setTileKeyListener(this);

        // This activity is passed both as the context and as the ServicesReadyListener, and
        // onReady reads the account service from this binder.
        accountHelper = new ServiceBinder(this, this, ServiceType.ACCOUNTS);
    }
    private View findBucketView(final int viewId)
    {
        return findViewById(viewId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ControllerButtonLegend legend = getControllerLegend();
        legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A,  KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_B);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.details_allcaps);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.free_download_allcaps);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);

        if (apps != null) {
            // Binding happens on every resume and is paired with the unbind in onPause.
            accountHelper.bindServices();
        } else {
            /* Apps should never be null */
            Log.e(logTag, "No apps provided to display");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared so a setting fetched before the pause is never reused; onReady fetches
        // it again.
        ageGate = null;
        accountHelper.unbindServices();
    }

    @Override
    public boolean onKeyEvent(int position, KeyEvent evt) {
        // Key handling is delegated to the TileInfo at the grid position, and its result tells the
        // grid whether the event was consumed.
        return ((TileInfo)gridView.getItemAtPosition(position)).onKeyEvent(evt);
    }

    @Override
    public void onReady() {
        /* Fetch the age gate */
        try {
            ageGate = ContentRating.fromLabel(accountHelper.getAccountService().getAccountValue(""));
        } catch (RemoteException ex) {
            Log.e(logTag, "Unable to get age gate setting");
        }

        // Cleared first because onReady can run again after a later resume; without it the same
        // apps would be added a second time.
        adapter.clear();

        /* Populate tile grid with new apps */
        for (final AppDescription app : (ArrayList<AppDescription>) apps) {
            /* First determine if the user can see this little gem */
            if (ContentRating.isAllowedFor(ageGate, app)) {
                adapter.add(new AppTileInfo(app, this));
            }
        }
        adapter.notifyDataSetChanged();

        /* Set the title */
        titleView.setText(title);

        /* Hide loading spinner */
        spinner.setVisibility(View.GONE);
    }
}
