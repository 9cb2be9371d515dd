/*
 * Handles the user's answer to an agreement prompt. On acceptance it sends the responses to the
 * purchase service's agreement update and passes an AgreementUpdateResponse to receive the
 * outcome. On decline it restarts OOBE on the current activity, and on error it only logs.
 */
package tv.zalvetra.console.launcher;

import android.util.Log;

import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.startup.OobeUtils;
import tv.zalvetra.console.ui.AgreementsChecker;

class AgreementUpdateCallback implements tv.zalvetra.console.ui.AgreementCallback
    {
        final AgreementsCallback owner;
        
        AgreementUpdateCallback(AgreementsCallback callback)
        {
            owner = callback;
        }

        @Override
        public void onAccepted(JSONObject responses)
        {
            // The static ConsoleConfigs.currentActivity is read at call time, so the service is
            // obtained for whichever activity was last stored there.
            PurchaseServiceConnection purchaseService = PurchaseServiceConnection.getInstance(ConsoleConfigs.currentActivity);
            purchaseService.updateAgreement(AgreementsChecker.getAgreementId(), responses, new AgreementUpdateResponse(this));
        }

        @Override
        public void onDeclined()
        {
            OobeUtils.startOobe(ConsoleConfigs.currentActivity);
        }
        
        @Override
        public void onError()
        {
            Log.e("StatusChecks", "Unknown problem updating agreement.");
        }
    }
