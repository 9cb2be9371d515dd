/*
 * Builds tab: on each start it either shows the update-blocked message while a system update
 * dialog is up, or fetches all receipts through PurchaseServiceConnection and lets BuildsCallback
 * fill the grid.
 */
package tv.zalvetra.console.launcher.developer;

import android.os.Bundle;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;

public class BuildsFragment extends GridFragment {

    private PurchaseServiceConnection storeService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run first, since the empty view is only looked up in the superclass.
        super.onActivityCreated(savedInstanceState);
        getEmptyView().setText(R.string.make_builds_empty);
        storeService = PurchaseServiceConnection.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (SystemUpdateDialogs.isDialogShown()) {
            getSpinner().setVisibility(View.GONE);
            getEmptyView().setVisibility(View.VISIBLE);
            getEmptyView().setText(R.string.update_nonrequired_blocked_message);
        } else {
            storeService.fetchAllReceipts(new BuildsCallback(this));
        }
    }
}
