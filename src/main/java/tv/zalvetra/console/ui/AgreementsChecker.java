/*
 * Drives the agreements flow. checkAgreements compares the accepted and required marketplace
 * versions and, when they differ, starts AgreementsActivity with the agreement JSON and a result
 * receiver. sendResult encodes an answer into such a receiver, which decodes the code and JSON on
 * the main thread into AgreementCallback calls. getAcceptedAgreements and getAgreementId supply
 * the reply body and the id it is sent under.
 */
package tv.zalvetra.console.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.launcher.agreements.AgreementsActivity;

/**
 * Shows the agreements prompt when the accepted marketplace agreement is not the required one,
 * and builds the answer sent back to the server.
 */
public class AgreementsChecker
{
	/**
	 * Id of the agreement last checked; the accepted answer is sent under it.
	 */
	private static String agreementId;

	public static void checkAgreements(Activity activity, AgreementAcceptedReceiver receiver, JSONObject agreements)
	{
		// The id is stored before the version test, so it is updated even when no prompt is shown,
		// and a missing "id" falls back to "marketplace". Because the field is static, the last
		// call wins for every caller.
		agreementId = agreements.optString("id", "marketplace");
		// Missing keys read as 0, so with neither key present the versions match and no prompt
		// appears; e.g. accepted 2 against required 3 starts the activity.
		if (agreements.optInt("marketplace", 0) != agreements.optInt("marketplace_required_version", 0)) {
			Intent intent = new Intent(activity, AgreementsActivity.class);
			intent.putExtra("extra_agreement_json", agreements.toString());
			// ResultReceiver is Parcelable, which lets it travel in the intent and later carry the
			// answer back.
			intent.putExtra("extra_agreement_listener", receiver);
			activity.startActivity(intent);
		}
	}

	/**
	 * The answer for accepting: the marketplace agreement at its required version.
	 */
	public static JSONObject getAcceptedAgreements(JSONObject agreements)
	{
		JSONObject accepted = new JSONObject();
		try {
			// E.g. a required version of 3 gives {"marketplace":3}. If the put fails, the error is
			// logged and the empty object is returned.
			accepted.put("marketplace", agreements.optInt("marketplace_required_version", 0));
		} catch (JSONException e) {
			Log.e("AgreementsChecker", "Error building accepted agreements", e);
		}
		return accepted;
	}

	public static String getAgreementId()
	{
		return agreementId;
	}

/**
 * Carries an agreement accept or decline result back to a callback.
 */
	public static class AgreementAcceptedReceiver extends ResultReceiver
	{	
		/**
		 * Stays null until setCallback is called; results that arrive before then are dropped.
		 */
		private AgreementCallback callback = null;
	
		public AgreementAcceptedReceiver(Context context)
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
			// Codes other than 1 and 0 fall through both branches below, so no callback fires for
			// them.
			super.onReceiveResult(resultCode, resultData);

			// 1 = accepted, 0 = declined
			if (resultCode == 1) {
				try {
					// The JSON travels as a string under "extra_json_data", written by sendResult.
					JSONObject update = new JSONObject(resultData.getString("extra_json_data"));
					notifyAccepted(update);
				} catch (JSONException e) {
	                Log.e("AgreementsChecker", "Error parsing JSON response", e);
					// A malformed JSON string is reported as an error instead of an accept.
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
			// The code and bundle go to the receiver's onReceiveResult, which tests for exactly
			// these two codes.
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
}
