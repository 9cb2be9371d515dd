/*
 * Carries card and billing fields to the user service's addCreditCard call, which is made only
 * when perform runs. The result reaches the caller's callback through a UserInfoResultCallback
 * wrapper.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class AddCreditCardRequest extends RemoteCallRunnable {
	
	final UserServiceConnection connection;
	/**
	 * The card fields are kept exactly as passed and are forwarded in this constructor's order.
	 * Nothing here validates or formats them.
	 */
	final String cardNumber;
	final String expiryMonth;
	final String expiryYear;
	final String cvv;
	final String firstName;
	final String lastName;
	final String postalCode;
	
	public AddCreditCardRequest(UserServiceConnection connection,
			String cardNumber, String expiryMonth, String expiryYear,
			String cvv, String firstName, String lastName, String postalCode,
			ResultCallback callback) {
		super(callback, "requesting user add credit card");
		this.connection = connection;
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
		this.firstName = firstName;
		this.lastName = lastName;
		this.postalCode = postalCode;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.addCreditCard(cardNumber, expiryMonth, expiryYear, cvv, firstName, lastName, postalCode, new UserInfoResultCallback(callback));
	}

}
