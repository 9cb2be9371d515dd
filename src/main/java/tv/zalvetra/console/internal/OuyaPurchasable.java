/*
 * Request object for a purchase that adds the developer id to the JSON payload the superclass
 * builds, once that base payload has been built successfully.
 */
package tv.zalvetra.console.internal;

import org.json.JSONException;

import tv.zalvetra.console.api.Purchasable;

/**
 * The launcher's purchase request: the product, the request id (the payload's uuid, which the
 * signed reply must echo) and, for a developer's product, the developer id ("devId").
 */
public class OuyaPurchasable extends Purchasable {
    private final String developerId;

    public OuyaPurchasable(String identifier, String requestId, String developerId) {
        super(identifier, requestId);
        this.developerId = developerId;
    }

    @Override
    protected synchronized boolean buildPayload() {
        // The superclass fills the shared payload first; "devId" is only added when that base
        // build reported success.
        boolean result = super.buildPayload();
        // A null developer id leaves the payload without a "devId" key and returns the superclass
        // result unchanged.
        if (result && developerId != null) {
            try {
                payload.put("devId", developerId);
            } catch (JSONException e) {
                // A JSON failure here escapes as an unchecked exception, so callers never see
                // false for this case.
                throw new RuntimeException("Unable to build JSON for Purchasable.");
            }
        }
        return result;
    }
}
