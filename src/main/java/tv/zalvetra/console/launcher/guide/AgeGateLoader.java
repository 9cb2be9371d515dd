/*
 * Once services report ready, reads one account value through the accounts service into the
 * activity's unusedString field, which FragmentSwapTask later hands to the guide fragment as its
 * content rating; a remote failure is only logged and leaves the field as it was.
 */
package tv.zalvetra.console.launcher.guide;

import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.accounts.AccountsInterface;
import tv.zalvetra.console.launcher.ServicesReadyListener;

class AgeGateLoader implements ServicesReadyListener {
    final GuideActivity activity;

    AgeGateLoader(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        // should now be able to load the age gate setting from AccountsInterface
        AccountsInterface accountsService = activity.accountLoader.getAccountService();
        try {
            activity.unusedString = accountsService.getAccountValue("");
        } catch (RemoteException e) {
            Log.e(GuideActivity.TAG, "Could not get age gate setting from AccountsService");
        }
    }
}
