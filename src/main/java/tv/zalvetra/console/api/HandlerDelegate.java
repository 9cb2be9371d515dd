/*
 * Provides an activity request with an empty start and no result handling; its handler is a
 * PendingRunnableQueue.
 */
package tv.zalvetra.console.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

class HandlerDelegate extends ActivityRequest {

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs it, so that thread
	 * must have one.
	 */
	Handler handler = new Handler();

	HandlerDelegate(ApiSession apiSession) {
		super(apiSession);
	}

	@Override
	void start(Context context, Bundle extras) {
	}

	@Override
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	RequestHandler createHandler() {
		return new PendingRunnableQueue(this, this);
	}
}
