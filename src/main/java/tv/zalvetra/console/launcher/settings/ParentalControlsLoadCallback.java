/*
 * Runs once the activity's services are ready, reading the PIN flag and age-gate label from the
 * account service into the activity's fields, then reapplying the system UI flags.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.RemoteException;

import tv.zalvetra.accounts.AccountsInterface;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.store.ContentRating;

class ParentalControlsLoadCallback
        implements ServicesReadyListener {
    final ParentalControlsActivity activity;

    ParentalControlsLoadCallback(ParentalControlsActivity a) {
        activity = a;
    }

    @Override
    public void onReady() {
        AccountsInterface accountsInterface = activity.serviceBinder.getAccountService();
        try {
            activity.pinEnabled = accountsInterface.hasAccountValue("pin");
            String ageGateString = accountsInterface.getAccountValue("");
            activity.ageGate = ContentRating.fromLabel(ageGateString);
        } catch (RemoteException e) {
        }
        activity.applySystemUiFlags();
    }
}
