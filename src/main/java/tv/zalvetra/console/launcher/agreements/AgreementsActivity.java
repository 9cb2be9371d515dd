/*
 * Shows the marketplace agreement when the caller's JSON says the accepted version differs from
 * the required one, and reports the outcome back through a ResultReceiver. onCreate parses the
 * intent extras. It then either reports acceptance at once or shows an AgreementsDialog wired to
 * the accept and decline listeners. Both outcome paths send a result if a receiver was given,
 * dismiss the dialog and post the finisher to the main looper, so the activity closes after the
 * current callback returns.
 */
package tv.zalvetra.console.launcher.agreements;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.ui.AgreementsChecker;
import tv.zalvetra.console.ui.AgreementsDialog;
import tv.zalvetra.console.util.ConfigManager;

public class AgreementsActivity extends OuyaActivity {
    private static final String TAG = "AgreementsActivity";

    JSONObject agreementJson = null;
    private AgreementsDialog mDialog;
    private ResultReceiver mResultListener;

    private int mMarketplaceVersion;
    int mRequiredMarketplaceVersion;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mFinisher = new AgreementsFinisher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            Log.e(TAG, "Unable to display agreement without an intent");
            finish();
        } else {
            try {
                String agreementString = getIntent().getStringExtra("extra_agreement_json");
                if (agreementString != null) {
                    agreementJson = new JSONObject(agreementString);
                }
                // Read only after a successful parse; if the JSON string is malformed this line is
                // skipped, mResultListener stays null and no result is sent back later.
                mResultListener = (ResultReceiver) getIntent().getParcelableExtra("extra_agreement_listener");
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing agreement JSON", e);
            }

            // get the current versions of the Marketplace agreement
            try {
                // Missing or unparsable JSON falls back to accepted 0 and required 1, which
                // differ, so the dialog is shown.
                if (agreementJson == null) {
                    agreementJson = new JSONObject();
                    agreementJson.put("marketplace", 0);
                    agreementJson.put("marketplace_required_version", 1);
                }

                JSONObject jsonAgreements = agreementJson;

                mMarketplaceVersion = jsonAgreements.getInt("marketplace");
                mRequiredMarketplaceVersion = jsonAgreements.getInt("marketplace_required_version");

                // Example: marketplace 2 and required 2 report acceptance without any UI; 1 and 2
                // show the dialog.
                if (mMarketplaceVersion == mRequiredMarketplaceVersion) {
                    // We have already accepted the required agreements
                    applySystemUiFlags();
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = new AgreementsDialog(this, ConfigManager.getServerUrl() + "/agreements/marketplace.html", R.string.marketplace_title,
                            acceptListener, declineListener);
                    mDialog.show();
                }
            } catch (JSONException e) {
                // Reached when either version key is missing or not an int; the activity closes
                // without sending any result.
                Log.e(TAG, "Error processing agreement JSON.", e);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    final View.OnClickListener acceptListener = new AcceptClickListener(this);

    final View.OnClickListener declineListener = new DeclineClickListener(this);

    /**
     * Sends true plus the accepted agreements derived from agreementJson, which
     * AcceptClickListener updates just before calling this; when called from onCreate the JSON is
     * unchanged.
     */
    final void applySystemUiFlags() {
        if (mResultListener != null) {
            AgreementsChecker.AgreementAcceptedReceiver.sendResult(true, AgreementsChecker.getAcceptedAgreements(agreementJson), mResultListener);
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mHandler.post(mFinisher);
    }

    final void clearCurrentActivity() {
        if (mResultListener != null) {
            AgreementsChecker.AgreementAcceptedReceiver.sendResult(false, null, mResultListener);
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mHandler.post(mFinisher);
    }
}
