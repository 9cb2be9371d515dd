/*
 * Checks a purchase response before reporting success. It reads the signed request id, removes it
 * from the helper's pending purchases and confirms it was issued for this product. Success hands
 * the product identifier on, while errors and completion also drop this callback's own request id.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.PurchaseResponseParser;
import tv.zalvetra.console.api.ResultCallback;

class PurchaseVerificationCallback implements ResultCallback {

	final StorePurchaseHelper helper;
	final Product product;
	final ResultCallback callback;
	final String requestId;

	PurchaseVerificationCallback(StorePurchaseHelper helper, Product product, ResultCallback callback, String requestId) {
		this.helper = helper;
		this.product = product;
		this.callback = callback;
		this.requestId = requestId;
	}

	@Override
	public void onSuccess(Object responseBody) {
		onVerified((String) responseBody);
	}

	public void onVerified(String responseBody) {
        try {
            String responseRequestId = new PurchaseResponseParser().parseRequestId(new JSONObject(responseBody), helper.getPublicKey());
            // Removing the entry means a second response with the same request id finds nothing
            // and fails. Example: pending holds a1 mapped to sku1, so a response for a1 matches
            // sku1 and succeeds, while an unknown id returns null and fails.
            String requestedProductId = (String) helper.pendingPurchases.remove(responseRequestId);
            if (requestedProductId == null || !requestedProductId.equals(product.getIdentifier())) {
                onError(3004, "Purchased product is not the same as purchase request product", Bundle.EMPTY);
                return;
            }
        } catch (JSONException e) {
            onError(3004, e.getMessage(), Bundle.EMPTY);
            return;
        } catch (ParseException e2) {
            onError(3004, e2.getMessage(), Bundle.EMPTY);
            return;
        } catch (IOException e3) {
            onError(3004, e3.getMessage(), Bundle.EMPTY);
            return;
        } catch (GeneralSecurityException e4) {
            onError(3004, e4.getMessage(), Bundle.EMPTY);
            return;
        }
        callback.onSuccess(product.getIdentifier());
	}
	
	@Override
	public void onError(int errorCode, String errorMessage,
			Bundle optionalData) {
		// This also clears the entry when verification failed before any match was made, such as
		// on a parse error.
		helper.pendingPurchases.remove(requestId);
		callback.onError(errorCode, errorMessage, optionalData);
	}
	
	@Override
	public void onComplete() {
		helper.pendingPurchases.remove(requestId);
		callback.onComplete();
	}

}
