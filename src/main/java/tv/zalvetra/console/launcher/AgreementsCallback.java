/*
 * Handles the server's agreements reply during start-up checks. A successful result is parsed as
 * JSON and handed to AgreementsChecker with a receiver wired to a new AgreementUpdateCallback, and
 * then the owning loader proceeds even if parsing failed. On error, codes 2000 and 2001 send the
 * user to OOBE from home instead of proceeding, and any other code proceeds.
 */
package tv.zalvetra.console.launcher;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.launcher.startup.OobeUtils;
import tv.zalvetra.console.ui.AgreementsChecker;

class AgreementsCallback extends tv.zalvetra.console.api.BaseCallback {
    final AgreementsLoader owner;
    /**
     * Built during field initialisation, so the receiver binds to whatever
     * ConsoleConfigs.currentActivity holds when this callback is constructed, not when results
     * arrive.
     */
    AgreementsChecker.AgreementAcceptedReceiver receiver = new AgreementsChecker.AgreementAcceptedReceiver(
            ConsoleConfigs.currentActivity);

    AgreementsCallback(AgreementsLoader loader) {
        owner = loader;
    }

    @Override
    public void onSuccess(Object result) {
        handleAgreements((String) result);
    }

    public void handleAgreements(String json) {
        try {
            AgreementUpdateCallback callback = new AgreementUpdateCallback(this);
            receiver.setCallback(callback);
            JSONObject jsonObject = new JSONObject(json);
            AgreementsChecker.checkAgreements(ConsoleConfigs.currentActivity, receiver,
                    jsonObject);
        } catch (JSONException e) {
            Log.e("StatusChecks", "Fatal error parsing agreements JSON: " + e);
        }
        owner.proceed();
    }

    @Override
    public void onError(int errCode, String errMessage, Bundle optionalData) {
        Log.e("StatusChecks", "Error checking agreements: " + errMessage + " (code: "
                + errCode + ")");
        if (errCode == 2001 || errCode == 2000) {
            Log.e("StatusChecks", "Sending user to OOBE");
            OobeUtils.startOobeFromHome(ConsoleConfigs.currentActivity);
        } else {
            owner.proceed();
        }
    }
}
