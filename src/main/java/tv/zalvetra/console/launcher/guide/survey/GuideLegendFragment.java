/*
 * Shows a row of recommended app tiles for the app the guide was opened from and handles launching
 * them. Each resume requests recommendations from the purchase service, and RecommendedCallback
 * fills rowAdapter and reveals the view found through viewRef. Key events on tiles come back
 * through onTileKey: launching an app while coming from a different package goes through an
 * exit-confirm dialog with a LaunchTileAction, otherwise the launch is logged and the listener
 * told directly.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.app.Fragment;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.discover.DiscoverPresenterSelector;
import tv.zalvetra.console.launcher.discover.OnTileKeyListener;
import tv.zalvetra.console.launcher.guide.ExitConfirmDialog;
import tv.zalvetra.console.launcher.leanback.GridLayoutManager;
import tv.zalvetra.console.launcher.leanback.GridUtils;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ItemRowAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.metrics.MetricsLogger;

public class GuideLegendFragment extends Fragment implements OnTileKeyListener {
    static final String TAG = GuideLegendFragment.class.getSimpleName();

    private PurchaseServiceConnection purchaseService;

    WeakReference viewRef;

    ItemRowAdapter rowAdapter;

    GuideDialogListener listener;

    /**
     * The component the guide was opened from; its package is sent as the recommendation uuid and
     * logged as the launch origin.
     */
    private ComponentName component;

    /**
     * Optional and read only in onResume, so it must be set before the fragment resumes to reach
     * that request.
     */
    private String contentRating;

    public static GuideLegendFragment newInstance(ComponentName fromComponent, GuideDialogListener listener) {
        GuideLegendFragment f = new GuideLegendFragment();
        f.component = fromComponent;
        f.listener = listener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_recommended, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DiscoverPresenterSelector presenterSelector = new DiscoverPresenterSelector();
        presenterSelector.setData(this);
        rowAdapter = new ItemRowAdapter(presenterSelector);

        HorizontalGridView grid = (HorizontalGridView)
                getView().findViewById(R.id.guide_recommended_grid);
        PresenterAdapter adapter = new PresenterAdapter(rowAdapter);
        GridUtils.setupFocusHighlight(adapter, 2, false);
        grid.setAdapter(adapter);
        GridLayoutManager glm = (GridLayoutManager) grid.getLayoutManager();
        glm.setFocusOptions(true, false);

        purchaseService = PurchaseServiceConnection.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // No request is made while a system update dialog is showing; the row then keeps whatever
        // it last held.
        if (!SystemUpdateDialogs.isDialogShown()) {
            try {
                JSONObject json = new JSONObject();
                json.put("path", "/api/v1/recommendations");
                json.put("uuid", component.getPackageName());
                if (contentRating != null) {
                    json.put("content_rating", contentRating);
                }
                purchaseService.requestPurchases(json, new RecommendedCallback(this));
            } catch (JSONException e) {
                Log.e(TAG, "Error retrieving recommended titles", e);
            }
        }

        // Set after the request is started; RecommendedCallback reads it and drops the result if
        // the view is gone.
        viewRef = new WeakReference<View>(getView());
    }

    /**
     * Records which app the guide came from and which app was launched.
     */
    void logRecommendedLaunch(AppDescription desc) {
        MetricsLogger.logMetric(getActivity(), "guide_launched_recommended",
                "from_package", component.getPackageName(),
                "from_class", component.getShortClassName(),
                "to_package", desc.getPackageName());
    }

    @Override
    public boolean onTileKey(PurchasableTileInfo tileInfo, KeyEvent event) {
        // Only app tiles whose key would start an activity take the launch path; any other key
        // goes straight to the tile below.
        if (tileInfo instanceof AppTileInfo
                && ((AppTileInfo) tileInfo).wouldLaunchActivity(event)) {
            // When the guide was opened from another app, the launch waits for the exit
            // confirmation, and the event is not passed to the tile here: LaunchTileAction replays
            // it later.
            if (!component.getPackageName().equals(getActivity().getPackageName())) {
                ExitConfirmDialog dialog = new ExitConfirmDialog();
                dialog.setAction(new LaunchTileAction(this, tileInfo, event));
                dialog.show(getFragmentManager(), "dialog");
                return false;
            }
            if (listener != null) {
                listener.onLaunch();
            }
            logRecommendedLaunch(tileInfo.getDescription());
        }

        // Hands the key to the tile and returns the tile's own result.
        return tileInfo.onKeyEvent(event);
    }

	public void setContentRating(String contentRating) {
		this.contentRating = contentRating;
	}

}
