/*
 * Runs held Runnables in insertion order under the list's lock; execute leaves them in the list,
 * so each call reruns them all.
 */
package tv.zalvetra.console.api;

import java.util.LinkedList;
import java.util.List;

public class RunnableQueue extends RequestHandler {

	private final List<Runnable> pending = new LinkedList<Runnable>();
	private boolean active = true;

	public RunnableQueue(ActivityRequest request) {
	    super(request);
	}

    @Override
	public void execute() {
		synchronized(pending) {
			for(Runnable r : pending)
                r.run();
		}
	}


}
