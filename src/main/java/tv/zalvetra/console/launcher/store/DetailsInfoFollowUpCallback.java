/*
 * Does the same details handling as its parent and, only after a response has been handled, calls
 * the owner's onBuyNowResponse with the stored package name. Errors go through the parent alone,
 * so no follow-up call happens then.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

class DetailsInfoFollowUpCallback extends DetailsInfoCallback {
    final BundleBuyNowHelper owner2;
    private String packageName;

    @Override
    public void onSuccess(Object resultObj) {
        String response = (String) resultObj;
        handleDetailsResponse(response);
    }
    
    public DetailsInfoFollowUpCallback(BundleBuyNowHelper owner, BuyNowKey productKey, String packageName) {
        super(owner, productKey);
        owner2 = owner;
        this.packageName = packageName;
    }

    @Override
    public void handleDetailsResponse(String response) {
        super.handleDetailsResponse(response);
        owner2.onBuyNowResponse(packageName);
    }
        
    @Override
    public void onError(int code, String msg, Bundle bundle) {
        super.onError(code, msg, bundle);
    }
}
