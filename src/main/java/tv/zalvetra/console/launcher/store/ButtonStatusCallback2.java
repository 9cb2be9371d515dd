/*
 * Handles the reply to a button status request on the details screen. On success it reads the
 * boolean "status" from the JSON reply, stores it on the button and shows the matching label. On
 * error it shows a toast with the message and its code. Every outcome re-enables the view.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.console.widgets.OuyaButton;

class ButtonStatusCallback2 implements ResultCallback<String> {
	final DetailsActivity detailsActivity;
	final DetailsInfo.Button button;
	final View view;
	
	ButtonStatusCallback2(DetailsActivity detailsActivity, DetailsInfo.Button button, View view) {
		this.detailsActivity = detailsActivity;
		this.button = button;
		this.view = view;
	}

	@Override
	public void onSuccess(String jsonStatusString) {
		JSONObject jsonStatus = JSONObject.parseObject(jsonStatusString);
		button.status = jsonStatus.getBoolean("status");
		((OuyaButton)view).setText(button.status ? button.onText : button.text);
		view.setEnabled(true);
	}

	@Override
	public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        ToastUtils.showToast(detailsActivity, errorMessage+" ("+errorCode+")");
		view.setEnabled(true);
	}
	
	@Override
	public void onComplete() {
		view.setEnabled(true);
	}	
}
