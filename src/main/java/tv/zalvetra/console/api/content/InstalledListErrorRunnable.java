/*
 * Reports a failed InstalledListRunnable request to its listener as error code 3 with a fixed
 * message, once posted to the service handler.
 */
package tv.zalvetra.console.api.content;

class InstalledListErrorRunnable implements Runnable {
    final InstalledListRunnable request;

    InstalledListErrorRunnable(InstalledListRunnable request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.callback.onError(3, "Remote service exception");
    }
}
