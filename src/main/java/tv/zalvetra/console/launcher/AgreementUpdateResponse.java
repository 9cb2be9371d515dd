/*
 * Completion handler for the agreement update request. A success result is cast to String and
 * passed to onAgreementUpdated, which logs success without using the value. A failure logs the
 * error message only, with no retry and nothing shown to the user.
 */
package tv.zalvetra.console.launcher;

import android.os.Bundle;
import android.util.Log;

class AgreementUpdateResponse extends tv.zalvetra.console.api.BaseCallback
    {
        final AgreementUpdateCallback owner;
        
        AgreementUpdateResponse(AgreementUpdateCallback callback)
        {
            owner = callback;
        }
        
        @Override
        public void onSuccess(Object result)
        {
            onAgreementUpdated((String) result);
        }

        public void onAgreementUpdated(String result)
        {
            Log.d("StatusChecks", "Successfully updated agreement");
        }

        @Override
        public void onError(int errCode, String errMessage, Bundle optionalData)
        {
            Log.e("StatusChecks", "Problem updating agreement: " + errMessage);
        }
    }
