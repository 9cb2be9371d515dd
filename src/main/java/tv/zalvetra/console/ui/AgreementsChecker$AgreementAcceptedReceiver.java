package tv.zalvetra.console.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries an agreement accept or decline result back to a callback.
 */
public class AgreementsChecker$AgreementAcceptedReceiver extends ResultReceiver
{	
	private AgreementCallback callback = null;
	
	public AgreementsChecker$AgreementAcceptedReceiver(Context context)
	{
		// Results are delivered through a Handler on the main looper, so the callback runs on the
		// UI thread.
		super(new Handler(context.getMainLooper()));
	}

	public void setCallback(AgreementCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);

		// 1 = accepted, 0 = declined
		if (resultCode == 1) {
			try {
				// The JSON travels as a string under "extra_json_data", written by sendResult.
				JSONObject update = new JSONObject(resultData.getString("extra_json_data"));
				notifyAccepted(update);
			} catch (JSONException e) {
                Log.e("AgreementsChecker", "Error parsing JSON response", e);
				notifyError();
			}
		} else if (resultCode == 0) {
			notifyDeclined();
		}
	}
	
	/**
	 * Encodes accepted as 1 and declined as 0, the codes onReceiveResult tests for. A null update
	 * adds no "extra_json_data" key.
	 */
	public static void sendResult(boolean accepted, JSONObject update, ResultReceiver resultReceiver)
	{
		Bundle b = new Bundle();
		if (update != null) {
			b.putString("extra_json_data", update.toString());
		}
		final int code = accepted ? 1 : 0;
		resultReceiver.send(code, b);
	}
	
	private void notifyAccepted(JSONObject update)
	{
		// All notify methods do nothing when no callback has been set.
		if (callback != null) {
			callback.onAccepted(update);
		}
	}
	
	private void notifyDeclined()
	{
		if (callback != null) {
			callback.onDeclined();
		}
	}
	
	private void notifyError()
	{
		if (callback != null) {
			callback.onError();
		}
	}
}
