/*
 * Both public methods first run the same verify step and read nothing that fails it. verify checks
 * the SHA1withRSA signature over the payload text with the caller's key, and only then parses that
 * text. parsePurchases turns the verified purchases array into Receipt objects, and parseRequestId
 * returns the verified uuid.
 */
package tv.zalvetra.console.api;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks and reads the store's signed replies. A signed reply is
 * {"payload": "&lt;JSON text&gt;", "signature": "&lt;Base64 SHA1withRSA signature of the payload's
 * UTF-8 bytes&gt;"}; only a payload whose signature the given public key verifies is read.
 * <ul>
 * <li>receipts: {"purchases": [{"identifier", "quantity", "purchaseDate", "expiryDate",
 * "currency", "orderId", "price", "notes"}]}, dates as "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC;</li>
 * <li>purchase: {"uuid": the request id sent in the purchasable}.</li>
 * </ul>
 */
public class PurchaseResponseParser
{
    public List<Receipt> parsePurchases(JSONObject response, PublicKey publicKey)
            throws JSONException, ParseException, IOException, GeneralSecurityException
    {
        JSONObject payload = verify(response, publicKey);
        // Each call makes its own SimpleDateFormat, since one instance is not safe to share
        // between threads. The 'Z' is a literal letter, so UTC has to be set for the times to be
        // read correctly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        List<Receipt> receipts = new ArrayList<Receipt>();
        JSONArray purchases = payload.getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++)
        {
            JSONObject p = purchases.getJSONObject(i);
            Date purchaseDate = dateFormat.parse(p.getString("purchaseDate"));
            // isNull is true both for a missing key and for JSON null, so a receipt with no expiry
            // expires at its purchase time; notes are handled the same way and become null.
            Date expiryDate = p.isNull("expiryDate") ? purchaseDate : dateFormat.parse(p.getString("expiryDate"));
            // A missing quantity counts as 1, while a missing identifier, currency, orderId or
            // price throws JSONException and ends the whole parse.
            receipts.add(new Receipt(p.getString("identifier"), p.optInt("quantity", 1), purchaseDate, expiryDate,
                    p.getString("currency"), p.getString("orderId"), p.getDouble("price"),
                    p.isNull("notes") ? null : p.getString("notes")));
        }
        return receipts;
    }

    public String parseRequestId(JSONObject response, PublicKey publicKey)
            throws JSONException, ParseException, IOException, GeneralSecurityException
    {
        return verify(response, publicKey).getString("uuid");
    }

    private JSONObject verify(JSONObject response, PublicKey publicKey)
            throws JSONException, IOException, GeneralSecurityException
    {
        String payload = response.getString("payload");
        byte[] signatureBytes;
        try
        {
            signatureBytes = Base64.decode(response.getString("signature"), Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
            throw new SignatureException("Bad signature encoding");
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(publicKey);
        // The signature covers the payload string's UTF-8 bytes as sent, so it is checked before
        // the text is parsed; getBytes with a named charset is what can throw IOException.
        signature.update(payload.getBytes("UTF-8"));
        if (!signature.verify(signatureBytes))
        {
            throw new SignatureException("Reply signature does not match");
        }
        return new JSONObject(payload);
    }
}
