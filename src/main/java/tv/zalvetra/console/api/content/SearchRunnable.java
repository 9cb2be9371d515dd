/*
 * Runs a paged mod search on the remote service using the mutable fields, which must be filled in
 * before run is called. Answers come back through SearchCallbackAdapter, and a RemoteException is
 * posted as a SearchFailureRunnable.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

class SearchRunnable implements Runnable {
    OuyaContentManager manager;
    int limit;
    int offset;
    String query;
    SortOrder sortOrder;
    SearchListener callback;

    @Override
    public void run() {
        try {
            // A null sortOrder falls back to Rating, and the enum's toString value is what the
            // service receives.
            SortOrder actSo=sortOrder!=null ? sortOrder : SortOrder.Rating;
            manager.service.searchModsWithFlags(null, actSo.toString(),
                    query, offset, limit, new SearchCallbackAdapter(this),
                    2);
        } catch (RemoteException e) {
            // The failure is posted rather than called directly, so, like the adapter's answers,
            // it reaches the listener on the handler's thread.
            manager.handler.post(new SearchFailureRunnable(this));
            Log.e(OuyaContentManager.TAG, "Unable to search", e);
        }
    }
}
