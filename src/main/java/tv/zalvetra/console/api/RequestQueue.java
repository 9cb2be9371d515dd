/*
 * Holds XiaomiSdkDelegate's pending runnables and the QueueDrainer that takes them off one at a
 * time. The open and running flags tell the drainer whether to keep reposting.
 */
package tv.zalvetra.console.api;

import java.util.LinkedList;
import java.util.List;

class RequestQueue extends RequestHandler {

    final XiaomiSdkDelegate delegate;

    boolean open = true;
    boolean running;

    final List pending = new LinkedList();

    Runnable drainer;

    public RequestQueue(XiaomiSdkDelegate delegate, ActivityRequest start) {
        super(start);

        this.delegate = delegate;
        this.drainer = new QueueDrainer(this);
    }

    @Override
    public void execute() {

    }

}
