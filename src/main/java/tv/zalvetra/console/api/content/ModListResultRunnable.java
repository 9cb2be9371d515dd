/*
 * Hands the one-element list built by FetchModListRunnable to that request's listener, with the
 * list size, so 1, as the count.
 */
package tv.zalvetra.console.api.content;

import java.util.ArrayList;

class ModListResultRunnable implements Runnable {
    final FetchModListRunnable request;
    final ArrayList mods;

    ModListResultRunnable(FetchModListRunnable request, ArrayList mods) {
        this.request = request;
        this.mods = mods;
    }

    @Override
    public void run() {
        request.callback.onResults(mods, mods.size());
    }
}
