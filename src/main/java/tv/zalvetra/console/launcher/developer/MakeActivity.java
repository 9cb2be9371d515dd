/*
 * Developer screen with a vertical menu of four entries, each mapped by its action id to a
 * fragment shown in one container. Moving focus onto a menu item swaps in that item's fragment. It
 * saves the outgoing fragment's state under its tag and restores any state saved earlier for the
 * incoming one. onCreate also shows an introduction dialog. The selected menu position is saved
 * and restored with the activity, and the matching fragment is asked to take focus once its grid
 * is filled.
 */
package tv.zalvetra.console.launcher.developer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.home.HomeMenuAdapter;
import tv.zalvetra.console.launcher.home.MenuItem;
import tv.zalvetra.console.launcher.leanback.GridUtils;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;
import tv.zalvetra.console.launcher.leanback.VerticalGridView;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;

public class MakeActivity extends OuyaActivity implements View.OnFocusChangeListener {
    private static final String TAG = MakeActivity.class.getSimpleName();

    VerticalGridView menuGrid;

    /**
     * Keys are the menu action ids 0 to 3, so onFocusChange can look fragments up by
     * MenuItem.action.
     */
    private SparseArray fragments;

    /**
     * Fragment states keyed by the fragment tag "tag_<action>"; kept only in memory, so they are
     * lost when the activity is recreated.
     */
    private HashMap savedStates = new HashMap();

    /**
     * Starts at 0 and serves as the fallback when the saved bundle has no selection.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_make);

        menuGrid = (VerticalGridView) findView(R.id.make_menu);
        HomeMenuAdapter menu = new HomeMenuAdapter();
        menu.addItem(0, R.string.make_tutorials);
        menu.addItem(1, R.string.make_builds);
        menu.addItem(2, R.string.make_software);
        menu.addItem(3, R.string.make_upload);

        menu.setFocusListener(this);
        PresenterAdapter adapter = new PresenterAdapter(menu);
        GridUtils.setupFocusHighlight(adapter, 0, false);
        menuGrid.setAdapter(adapter);

        fragments = new SparseArray();
        fragments.put(0, new TutorialsFragment());
        fragments.put(1, new BuildsFragment());
        fragments.put(2, new AppsFragment());
        fragments.put(3, new MakeUploadFragment());

        applySystemUiFlags();
    }

    /**
     * Shows the intro dialog when make_launched is unset or SHOW_MAKE_MESSAGE is true; it cannot
     * be cancelled, so its button, which sets the flag, is the only way out.
     */
    private void applySystemUiFlags() {
        SharedPreferences prefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        boolean launched = prefs.getBoolean("make_launched", false);
        boolean override = ConfigManager.getBoolean(ConfigKey.SHOW_MAKE_MESSAGE, false);
        if (override || !launched) {
            DialogInterface.OnClickListener clickListener = new LaunchedClickListener(this, prefs);

            new OuyaAlertBuilder(this)
                    .setTitle(R.string.make_dialog_title)
                    .setMessage(R.string.make_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.make_dialog_button, clickListener)
                    .create()
                    .show();
        }
    }

    /**
     * Posts to the menu grid, so the enable change runs on the UI thread after the current
     * message.
     */
    public void onActiveChanged(boolean enabled) {
        menuGrid.post(new MenuEnableRunnable(this, enabled));
    }

    private View findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selection", menuGrid.getSelectedPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedIndex = savedInstanceState.getInt("selection", selectedIndex);
        // The index is both the menu position and the fragments key, since items were added with
        // actions equal to their positions.
        menuGrid.setSelectedPosition(selectedIndex);
        PendingFocusFragment fragment = (PendingFocusFragment) fragments.get(selectedIndex);
        // Focus is only requested here; the fragment applies it once its grid has been filled.
        fragment.requestFocusLater();
    }

    /*
     * View.OnFocusChangeListener
     */
    @Override
    public void onFocusChange(View v, boolean gainFocus) {
        if (gainFocus) {
            ControllerButtonLegend cbl = getControllerLegend();
            cbl.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);

            // Action button
            cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps, new Object[0]);
            cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps, new Object[0]);

            MenuItem item = (MenuItem) v.getTag();
            // Example: when focus moves from Builds to Software, Builds' state is stored under
            // "tag_1". Software gets the state saved under "tag_2" if it was shown before, then
            // replaces Builds.
            PendingFocusFragment activeFragment = (PendingFocusFragment) fragments.get(item.action);
            PendingFocusFragment oldFragment = (PendingFocusFragment) getFragmentManager().findFragmentById(
                    R.id.make_fragment);
            String tag = "tag_" + item.action;

            // Skipped when the item's fragment is already shown, so refocusing the same entry
            // changes nothing.
            if (activeFragment != null && !activeFragment.equals(oldFragment)) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                if (oldFragment != null) {
                    // Saved before the transaction replaces it, while the old fragment is still
                    // added.
                    Fragment.SavedState currentState = manager.saveFragmentInstanceState(oldFragment);
                    savedStates.put(oldFragment.getTag(), currentState);
                }

                Fragment.SavedState savedState = (Fragment.SavedState) savedStates.get(tag);
                if (savedState != null) {
                    activeFragment.setInitialSavedState(savedState);
                }
                transaction.replace(R.id.make_fragment, activeFragment, tag);
                transaction.commit();
            }
        }
    }
}
