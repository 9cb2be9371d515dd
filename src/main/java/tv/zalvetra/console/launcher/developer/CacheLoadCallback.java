/*
 * Receives the cached app listing as a JSONObject and passes it, with the fragment's ageGate, to
 * CacheTicklerService.visitDiscoverPage, which reports each app to an AppTileCollector. On error,
 * the spinner is hidden and the empty view shows the load-error text.
 */
package tv.zalvetra.console.launcher.developer;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.store.CacheTicklerService;

class CacheLoadCallback extends BaseCallback {

    final TutorialsFragment fragment;

    CacheLoadCallback(TutorialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        JSONObject apps = (JSONObject) result;
        loadApps(apps);
    }

    public void loadApps(JSONObject apps) {
        // A new collector for each load, so tiles from an earlier load are never mixed in.
        CacheTicklerService.visitDiscoverPage(this.fragment.getActivity(), apps, this.fragment.ageGate, new AppTileCollector(this.fragment));
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optional) {
        fragment.getSpinner().setVisibility(View.GONE);
        fragment.getEmptyView().setVisibility(View.VISIBLE);
        fragment.getEmptyView().setText(R.string.make_builds_load_error);
    }
}
