/*
 * Posts the runnables held in its list to the HandlerDelegate's handler, in list order, each time
 * execute runs. Because it does not remove them, a second call posts the same runnables again.
 */
package tv.zalvetra.console.api;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class PendingRunnableQueue extends RequestHandler {

	final HandlerDelegate delegate;
	List runnables = new LinkedList();
	
	public PendingRunnableQueue(HandlerDelegate delegate, ActivityRequest start) {
		super(start);
		this.delegate = delegate;
	}

	@Override
	public void execute() {
		Iterator<Runnable> it = runnables.iterator();
		while (it.hasNext()) {
			Runnable r = it.next();
			delegate.handler.post(r);
		}
	}

}
