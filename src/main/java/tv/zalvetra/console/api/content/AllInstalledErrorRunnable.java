/*
 * Turns a failed all-installed request into error code 3 with a fixed message for that request's
 * listener, running on the handler that AllInstalledRunnable posts it to.
 */
package tv.zalvetra.console.api.content;

class AllInstalledErrorRunnable implements Runnable {
        final AllInstalledRunnable request;

        AllInstalledErrorRunnable(AllInstalledRunnable request) {
            this.request = request;
        }

        @Override
        public void run() {
            request.callback.onError(3, "Remote service exception");
        }
    }
