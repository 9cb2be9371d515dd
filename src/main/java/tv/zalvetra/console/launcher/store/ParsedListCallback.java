/*
 * Wraps a result callback for purchase lookups. The raw response is parsed and checked against the
 * store public key into a list of purchases before being handed on, while errors and completion
 * pass straight through.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseResponseParser;
import tv.zalvetra.console.api.ResultCallback;

class ParsedListCallback implements ResultCallback {

	final StorePurchaseHelper helper;
	final ResultCallback callback;

	ParsedListCallback(StorePurchaseHelper helper, ResultCallback callback) {
		this.helper = helper;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object responseBody) {
		parseAndDeliver((String) responseBody);
	}

	public void parseAndDeliver(String responseBody) {
        PurchaseResponseParser parser = new PurchaseResponseParser();
        List ret = null;
        try {
            // Each of the four caught failures becomes code 3004 with the exception message and
            // Bundle.EMPTY, and the method returns before onSuccess can run.
            ret = parser.parsePurchases(new JSONObject(responseBody), helper.getPublicKey());
        } catch (ParseException e) {
            // Parse, JSON, key and I/O failures are reported through onError, so the caller
            // treats the receipts as unavailable.
            onError(3004, e.getMessage(), Bundle.EMPTY);
            return;
        } catch (JSONException e2) {
            onError(3004, e2.getMessage(), Bundle.EMPTY);
            return;
        } catch (GeneralSecurityException e3) {
            onError(3004, e3.getMessage(), Bundle.EMPTY);
            return;
        } catch (IOException e4) {
            onError(3004, e4.getMessage(), Bundle.EMPTY);
            return;
        }
        callback.onSuccess(ret);
	}
	
	@Override
	public void onError(int errorCode, String errorMessage,
			Bundle optionalData) {
		// Errors reach the wrapped callback unchanged, including the 3004 errors raised while
		// parsing.
		callback.onError(errorCode, errorMessage, optionalData);
	}
	
	@Override
	public void onComplete() {
		callback.onComplete();
	}
	
}
