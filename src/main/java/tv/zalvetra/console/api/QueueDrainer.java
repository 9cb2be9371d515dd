/*
 * Works through a RequestQueue one item per pass on the delegate's handler, under the delegate's
 * lock. While the delegate's processing flag is set, it reposts itself and returns. Otherwise it
 * removes the head item, sets processing and runs the item. Then, if the queue is open, it clears
 * running when the list is empty or posts the queue's drainer again when items remain.
 */
package tv.zalvetra.console.api;

class QueueDrainer implements Runnable {

    final RequestQueue queue;

    QueueDrainer(RequestQueue queue) {
        this.queue = queue;
    }

    public void run() {
        synchronized (queue.delegate.lock) {
            // Retry later while another item is still being processed
            if (queue.delegate.processing) {
                queue.delegate.handler.post(this);
                return;
            }

            Runnable r = null;
            synchronized (queue.pending) {
                if (queue.pending.size() > 0) {
                    r = (Runnable) queue.pending.remove(0);
                }
            }
            if (r != null) {
                // This class sets the flag but never clears it, so later passes keep reposting
                // until processing is reset.
                queue.delegate.processing = true;
                XiaomiSdkDelegate.debug("Processing single item");
                r.run();
            }

            synchronized (queue.pending) {
                if (queue.open) {
                    if (queue.pending.size() == 0) {
                        XiaomiSdkDelegate.debug("..No more items to process");
                        queue.running = false;
                    } else {
                        XiaomiSdkDelegate.debug("..More items in queue.");
                        queue.delegate.handler.post(queue.drainer);
                    }
                }
            }
        }
    }

}
