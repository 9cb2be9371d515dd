/*
 * Asks the purchase service to resend email to the stored address when perform runs. The result
 * comes back to the caller's callback through a UserInfoResultCallback wrapper.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class EmailResendRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	final String email;

	public EmailResendRequest(PurchaseServiceConnection connection, String email, ResultCallback callback) {
		super(callback, "requesting email resend");
		this.connection = connection;
		this.email = email;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.resendEmail(email, new UserInfoResultCallback(callback));
	}

}
