/*
 * Handles the app-details response for the details activity. It parses the JSON into the
 * activity's fields and saves metadata, then loads the local mod, refreshes the buy handler or
 * fills the UI. Errors map by code to a launch-state refresh, a mod view, or a toast followed by
 * closing the activity.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;
import tv.zalvetra.console.util.ToastUtils;

class DetailsResponseCallback extends BaseCallback {

	final DetailsActivity activity;
	
	DetailsResponseCallback(DetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object responseBody) {
		onDetailsLoaded((String) responseBody);
	}
	
	public void onDetailsLoaded(String responseBody) {
        // Removes the two-character sequence backslash-r from the text, not real carriage returns.
        String detailsJson = responseBody.replace("\\r", "");
        activity.appDetailsJson = JSON.parseObject(detailsJson);
        activity.details = JSON.toJavaObject(activity.appDetailsJson, DetailsInfo.class);
        activity.bundleTiles = (activity.details.bundle != null) ? DetailsInfo.buildAppDescriptions(activity.details.bundle.apps) : null;
        activity.saveAppMetadata();
		
        activity.loadAppDescription();
		
		if (activity.communityContentId != null) {
			if (activity.mod == null) {
				activity.contentStore.fetchModList(activity.details.appPackage, activity.communityContentId, new LocalModCallback(this));
			} else {
				activity.refreshButtons();
			}
		}

        // Reads appDescription, so it must follow loadAppDescription. For bundles or priced apps
        // the UI waits for the buy handler instead of being filled here.
        if ((activity.isBundle() || (activity.appDescription.product != null))) {
            activity.detailsLoaded = false;
            activity.buyHandler.refresh();
        } else {
            activity.populateUI();
        }
    }

	@Override
	public void onError(int errorCode, String errorMessage, Bundle optionalData) {
		// Codes 2005, 3005 and -1 keep the activity open; only 2005 also hides the download
		// button.
		if (errorCode == 2005 || errorCode == 3005 || errorCode == -1) {
			if (errorCode == 2005) {
				activity.hideDownloadButton = true;
			}
			activity.refreshLaunchState();
		} else if (errorCode == 2041) {
			activity.populateMod();
		} else {
			showError(errorMessage);
			activity.finish();
		}
	}

	private void showError(String errorMessage) {
        ToastUtils.showToast(this.activity, this.activity.getString(R.string.details_error, new Object[]{errorMessage}));
    }
}
