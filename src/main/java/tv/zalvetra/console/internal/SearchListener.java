/*
 * Callback for search and fetch calls: either a result list with a count, or an error code and
 * message.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface SearchListener extends IInterface {
    void onSearchError(int code, String message) throws RemoteException;

    void onSearchResults(List results, int count) throws RemoteException;
}
