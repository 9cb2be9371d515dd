/*
 * Handles the details response for a DownloadBundleTask. It parses the JSON text into DetailsInfo,
 * stores the details, the built app descriptions and the bundle group on the task, and then calls
 * task.startDownload. On error it shows a toast with the message placed into the details_error
 * string.
 */
package tv.zalvetra.console.util;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;

class BundleDetailsCallback extends BaseCallback<String>
{
    final DownloadBundleTask task;

    BundleDetailsCallback(final DownloadBundleTask task)
    {
        this.task = task;
    }

    @Override
    public void onSuccess(final String response)
    {
        onDetailsReceived(response);
    }

    @Override
    public void onError(final int errorCode,
                        final String errorMessage,
                        final Bundle optionalData)
    {
        showError(errorMessage);
    }

    public void onDetailsReceived(final String response)
    {
        // The two-character sequence of a backslash and r is removed before parsing; if parsing
        // gives null, nothing is stored and no download starts.
        final JSONObject responseJson = JSON.parseObject(response.replace("\\r", ""));
        if (responseJson != null) {
            task.details = JSON.toJavaObject(responseJson, DetailsInfo.class);
            // apps is set to null when either details or its bundle is missing, and startDownload
            // is still called in that case.
            task.apps = task.details != null && task.details.bundle != null ? DetailsInfo.buildAppDescriptions(task.details.bundle.apps) : null;
            if ((task.details != null) && (task.details.bundle != null)) {
                // When there is no bundle, bundleGroup keeps whatever value the task already had.
                task.bundleGroup = DownloadBundleTask.getBundleGroup(task.details.bundle.purchaseUrl);
            }
            task.startDownload();
        }
    }

    private void showError(final String message)
    {
        ToastUtils.showToast(task.context, task.context.getString(R.string.details_error, message));
    }
}
