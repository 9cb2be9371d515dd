/*
 * Tutorials tab: on start it binds the cache and accounts services unless a system update dialog
 * is showing. Once both services are ready, it reads the age gate and requests the tutorials
 * playlist.
 */
package tv.zalvetra.console.launcher.developer;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import tv.zalvetra.accounts.AccountsInterface;
import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.store.ContentRating;

public class TutorialsFragment extends GridFragment implements ServicesReadyListener {

    /**
     * Set in onReady before the playlist request; if the accounts call fails it keeps its earlier
     * value, which is null at first.
     */
    ContentRating ageGate;
    private ServiceBinder service;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once per activity creation; binding happens in onStart.
        this.service = new ServiceBinder(getActivity(), this,
                new ServiceType[] {
                    ServiceType.CACHETICKLER, ServiceType.ACCOUNTS
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SystemUpdateDialogs.isDialogShown()) {
            getSpinner().setVisibility(View.GONE);
            getEmptyView().setVisibility(View.VISIBLE);
            getEmptyView().setText(R.string.update_nonrequired_blocked_message);
        } else {
            service.bindServices();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only when every service has connected; services still connecting, or never bound
        // because of the update message, are not unbound here.
        if (service.isAllConnected()) {
            service.unbindServices();
        }
    }

    @Override
    public void onReady() {
        AccountsInterface accountsInterface = service.getAccountService();

        try {
            String ageGateString = accountsInterface.getAccountValue("");
            ageGate = ContentRating.fromLabel(ageGateString);
        } catch (RemoteException e) {
            Log.e("TutorialsFragment", "Could not get age gate setting from AccountsService");
        }

        CacheLoadCallback callback = new CacheLoadCallback(this);
        // Results are delivered to CacheLoadCallback.
        service.getCacheTicklerService().requestPlaylist("tutorials", callback);
    }
}
