/*
 * Applies the result of a button status request to a details-page button. On success the result
 * string is parsed as JSON, and its boolean "status" is stored on the DetailsInfo.Button model.
 * The OuyaButton then shows onText when the status is true, or text otherwise, and is enabled. On
 * error a toast shows the reason followed by the code in parentheses.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.console.widgets.OuyaButton;

class ButtonStatusCallback extends BaseCallback {
	final DetailsActivity activity;
	final DetailsInfo.Button button;
	final OuyaButton buttonView;
	
	ButtonStatusCallback(final DetailsActivity activity, final DetailsInfo.Button button,
	                     final OuyaButton buttonView) {
		this.activity = activity;
		this.button = button;
		this.buttonView = buttonView;
	}
	
	@Override
	public void onSuccess(final Object result) {
		applyStatus((String) result);
	}
	
	public void applyStatus(final String content) {
		JSONObject json = JSONObject.parseObject(content);
		
		button.status = json.getBoolean("status");
		
		buttonView.setText(button.status ? button.onText : button.text);
		buttonView.setEnabled(true);
	}
	
	@Override
	public void onError(final int errorCode, final String errorReason, final Bundle internalCode) {
		ToastUtils.showToast(activity, errorReason + " (" + errorCode + ")");
	}
}
