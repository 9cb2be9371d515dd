/*
 * Turns the recommendations response into at most three tiles, puts them into the fragment's row
 * adapter and fades the fragment's view in; errors are only logged.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

class RecommendedCallback extends BaseCallback {
	final GuideLegendFragment fragment;
	
    RecommendedCallback(GuideLegendFragment fragment) {
    	this.fragment = fragment;
    }

	@Override
    public void onSuccess(Object response) {
        showRecommended((String) response);
    }

	public void showRecommended(String jsonString) {
        View view = (View) fragment.viewRef.get();
        // The fragment's view may have gone away while the request was in flight; the result is
        // then dropped.
        if (view == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);

            boolean showPrice = json.optBoolean("showPrice", false);
            // showPrice defaults to false when absent, but a missing games array throws and is
            // logged below, leaving the row unchanged.
            JSONArray gamesArray = json.getJSONArray("games");
            ArrayList<TileInfo> games = new ArrayList<TileInfo>();

            // Caps the row at three: five games give three tiles, two give two.
            int size = Math.min(gamesArray.length(), 3);
            for (int i = 0; i < size; i++) {
                TileInfo info = TileFactory.getTileInfo(new AppDescription(
                        gamesArray.getJSONObject(i)), fragment.getActivity());
                if (info instanceof PurchasableTileInfo) {
                    ((PurchasableTileInfo) info).setShowPrice(showPrice);
                }
                games.add(info);
            }

            // Clearing first replaces the tiles from an earlier resume instead of appending to
            // them.
            fragment.rowAdapter.clear();
            fragment.rowAdapter.addAll(0, games);

            // Visibility and enabled state are set before the fade-in to full opacity over 500 ms.
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            view.animate().alpha(1.0f)
                          .setDuration(500)
                          .start();
        } catch (JSONException je) {
            Log.e(GuideLegendFragment.TAG, "Error building recommended tiles", je);
        }
	}

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        Log.e(GuideLegendFragment.TAG, "Failure requesting recommended apps: " +
                errorMessage + " (" + errorCode + ")");
    }
}
