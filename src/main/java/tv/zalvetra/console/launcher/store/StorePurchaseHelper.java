/*
 * Builds and sends store purchase requests and fetches purchase receipts. A purchase gets a random
 * request id, an encrypted purchasable and an entry in pendingPurchases mapping the id to the
 * product identifier. It then goes out as either a gamer purchase or a developer verification, and
 * PurchaseVerificationCallback checks the response against that entry. The RSA public key is built
 * lazily from the embedded bytes and shared by encryption and response parsing.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.internal.OuyaPurchasable;

public class StorePurchaseHelper {

    /**
     * X.509-encoded RSA public key used for purchase requests and responses.
     */
    private static final byte[] publicKeyBytes = {
	/* PUBLIC_KEY_BYTES */
    };

    private PublicKey publicKey;
    private Context context;
    /**
     * Maps request id to product identifier for purchases in flight. As a ConcurrentHashMap, it
     * lets entries be added and removed from different threads without extra locking.
     */
    final Map pendingPurchases;

    public StorePurchaseHelper(Context context) {
        this.pendingPurchases = new ConcurrentHashMap();
        this.context = context;
    }

    public static byte[] getPublicKeyBytes() {
        return publicKeyBytes;
    }

    final PublicKey getPublicKey() {
        // The key is cached after the first success. If creation fails, the error is logged, null
        // is returned and the next call tries again.
        if (this.publicKey == null) {
            try {
                this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            } catch (Exception e) {
                Log.e("LauncherStoreUtils", "Unable to create encryption key", e);
            }
        }
        return this.publicKey;
    }

    public void fetchPurchases(String gamerId, ResultCallback callback) {
        PurchaseServiceConnection.getInstance(this.context).checkProduct(gamerId, new ParsedListCallback(this, callback));
    }

    public void buyProduct(String gamerId, Product product, ResultCallback callback) {
        purchaseProduct(gamerId, null, product, callback);
    }

    public void buyProductById(String developerId, String id, ResultCallback callback) {
        // Only the identifier is set. With no gamer id, the request goes through the developer
        // verification path.
        purchaseProduct(null, developerId, new Product(id, null, 0, 0.0f, null, 0.0f, 0, null, null, null), callback);
    }

    public void purchaseProduct(String gamerUuid, String developerId, Product product, ResultCallback resultCallback) {
        // A null product completes the callback without an error and sends nothing.
        if (product == null) {
            if (resultCallback != null) {
                resultCallback.onComplete();
            }
            return;
        }
        try {
            // Long.toHexString treats the value as unsigned and does not pad it, so -1 gives
            // ffffffffffffffff and 255 gives ff.
            String requestId = Long.toHexString(SecureRandom.getInstance("SHA1PRNG").nextLong());
            JSONObject product_element = new JSONObject();
            if (gamerUuid != null) {
                product_element.put("uuid", requestId);
            } else if (developerId != null) {
                product_element.put("devId", developerId);
            }
            product_element.put("identifier", product.getIdentifier());
            Purchasable purchasable = new OuyaPurchasable(product.getIdentifier(), requestId, developerId);
            purchasable.encrypt(getPublicKey());
            // The entry is stored before sending so the verification callback can match the
            // response's request id.
            this.pendingPurchases.put(requestId, product.getIdentifier());
            ResultCallback resultCallback2 = new PurchaseVerificationCallback(this, product, resultCallback, requestId);
            // A gamer id takes precedence over a developer id. If both are null, no request is
            // sent and the purchase fails.
            if (gamerUuid != null) {
                PurchaseServiceConnection.getInstance(this.context).purchase(gamerUuid, product, purchasable, resultCallback2);
            } else if (developerId != null) {
                PurchaseServiceConnection.getInstance(this.context).verifyPurchase(developerId, purchasable, resultCallback2);
            } else {
                // This goes through the verification callback, so the pending entry just added is
                // removed as well.
                resultCallback2.onError(3004, "No gamer or developer id for purchase", null);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("LauncherStoreUtils", "Exception: " + e);
            fail(resultCallback, e);
        } catch (JSONException e2) {
            Log.e("LauncherStoreUtils", "Exception: " + e2);
            fail(resultCallback, e2);
        } catch (GeneralSecurityException e3) {
            Log.e("LauncherStoreUtils", "Exception: " + e3);
            fail(resultCallback, e3);
        } catch (UnsupportedEncodingException e4) {
            Log.e("LauncherStoreUtils", "Exception: " + e4);
            fail(resultCallback, e4);
        }
    }

    /**
     * A request that could not be built or encrypted ends as a failed purchase.
     */
    private static void fail(ResultCallback resultCallback, Exception e) {
        // With a null callback, the failure leaves only the caller's log line.
        if (resultCallback != null) {
            resultCallback.onError(3004, e.getMessage(), null);
        }
    }
}
