/*
 * Keeps one process-wide binding to the user service and runs user requests against it. Each
 * public request method builds a request and passes it to enqueue. enqueue starts binding if
 * needed, then runs the request at once or parks it in pending. onServiceConnected stores the
 * stub, then runs the parked requests in arrival order. release and onServiceDisconnected clear
 * the stub and the bound flag, so the next request binds again.
 */
package tv.zalvetra.console.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.internal.UserServiceBinder;
import tv.zalvetra.console.internal.UserServiceStub;

public class UserServiceConnection implements ServiceConnection {
	/**
	 * Created lazily by getInstance under the class lock, so the first caller's context is the one
	 * kept and later contexts are ignored.
	 */
	private static UserServiceConnection instance = null;

	private final Context context;

	private boolean bound;
	UserServiceStub service;

	/**
	 * Requests waiting for a connection, drained front to back in onServiceConnected so they run
	 * in the order they were enqueued.
	 */
	private List pending = new ArrayList();

	protected UserServiceConnection(Context context) {
		// The application context is kept so the singleton does not hold on to an Activity.
		if (context != null)
			this.context = context.getApplicationContext();
		else
			this.context = null;
	}

	public static UserServiceConnection getInstance(Context context) {
		synchronized (UserServiceConnection.class) {
			if (instance == null)
				instance = new UserServiceConnection(context);
		}
		return instance;
	}

	public void prepare() {

	}

	/**
	 * Releases the binding when a screen is done with the service; the next request binds again.
	 */
	public void release() {
		synchronized (UserServiceConnection.class) {
			// unbindService is called only if a bind was requested; in every case the stub is
			// dropped and bound is cleared.
			if (bound && context != null) {
				context.unbindService(this);
			}
			service = null;
			bound = false;
		}
	}

	public void finalize() {
		instance = null;
		if (service != null) {
			context.unbindService(this);
			service = null;
			bound = false;
		}
	}

	public void addAccount(Activity activity, ResultCallback resultCallback) {
		enqueue(new AddAccountRequest(this, resultCallback));
	}
	
	public void addCreditCard(String cardNumber, String expiryMonth, String expiryYear, String cvv, String firstName, String lastName, String postalCode,
			ResultCallback resultCallback) {
		enqueue(new AddCreditCardRequest(this, cardNumber, expiryMonth, expiryYear, cvv, firstName, lastName, postalCode, resultCallback));
	}
	
	public void redeemVoucher(String voucher, boolean autoVcCurrencyPurchase,
			ResultCallback resultCallback) {
		enqueue(new RedeemVoucherRequest(this, voucher, resultCallback, autoVcCurrencyPurchase));
	}
	
	public void getCreditCardInfo(ResultCallback resultCallback) {
		enqueue(new CreditCardInfoRequest(this, resultCallback));
	}

	public void uploadLogs(ResultCallback resultCallback) {
		enqueue(new UploadLogsRequest(this, resultCallback));
	}

	// Runs at once when the service is bound, else waits until it connects
	private void enqueue(Runnable runnable) {
		ensureBound();
		// bindService connects asynchronously, so just after the first ensureBound service is
		// still null and the request waits in pending.
		if (service != null) {
			runnable.run();
		} else {
			pending.add(runnable);
		}
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		if (service != null) {
			Log.d("OUYAUM", "Successfully bound to UserService");
			this.service = UserServiceBinder.asInterface(service);
			// The parked requests run only after service is assigned, so each perform sees a live
			// stub. A null binder leaves them parked.
			while (pending.size() > 0) {
				Runnable r = (Runnable) pending.remove(0);
				r.run();
			}
		}

	}

	public void onServiceDisconnected(ComponentName className) {
		this.service = null;
		bound = false;
	}

	/**
	 * Binds explicitly to the user service component by package and class name, creating the
	 * service if needed.
	 */
	void ensureBound() {
		if (!bound) {
			Log.d("OUYAUM", "Binding to UserService");
			Intent i = new Intent();
			i.setClassName(
					"tv.zalvetra",
					"tv.zalvetra.console.service.user.UserService");
			context.bindService(i, this, Context.BIND_AUTO_CREATE);
			// bound is set when the bind is requested, not when it connects, so repeat calls
			// before the connection arrives do not bind twice.
			bound = true;
		}
	}
}
