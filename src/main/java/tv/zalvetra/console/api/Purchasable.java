package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.util.NullCheck;

/**
 * A product request that can be parcelled and encrypted so that only the holder of the matching
 * private key can read the payload.
 */
public class Purchasable
    implements Parcelable
{

	protected String identifier;
	protected String uuid;
    protected String encryptedKey;
    protected String iv; //Initialization Vector from encryption
    protected String encryptedPayload;
    protected JSONObject payload;

    public static final Parcelable.Creator CREATOR =
    		new PurchasableCreator();

    /**
     * Empty constructor for PurchasableCreator, which fills the fields directly.
     */
    Purchasable()
    {
    	identifier = null;
    	uuid = null;
    	encryptedKey = null;
    	iv = null;
    	encryptedPayload = null;
    	payload = null;
    }

    public Purchasable(String identifier, String developerPayload)
    {
    	this.identifier = null;
    	this.uuid = null;
    	this.encryptedKey = null;
    	this.iv = null;
    	this.encryptedPayload = null;
    	this.payload = null;

        NullCheck.checkNotNull("productId", identifier);
        this.identifier = identifier;
        // A supplied developer payload becomes the uuid unchanged. Otherwise a random value is
        // generated.
        if (developerPayload != null) {
            this.uuid = developerPayload;
        } else {
            try
            {
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                long longval = random.nextLong();
                // Long.toHexString gives 1 to 16 lowercase hex digits with no padding, so 255
                // becomes "ff". Negative values print in their two's-complement form.
                this.uuid = Long.toHexString(longval);
            }
            catch (NoSuchAlgorithmException e)
            {
                // Fallback when SHA1PRNG is unavailable. It gives the 36-character dashed UUID
                // form instead of bare hex.
                this.uuid = UUID.randomUUID().toString();
            }
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
    	parcel.writeString(identifier);
    	//body state: encrypted fields, payload and uuid, each written as nullable
        parcel.writeByte((byte)3);
        writeEncryptedFields(parcel);
        writeNullable(parcel, payload);
        writeNullable(parcel, uuid);
    }

    private void writeEncryptedFields(Parcel parcel)
    {
        writeNullable(parcel, encryptedKey);
        writeNullable(parcel, iv);
        writeNullable(parcel, encryptedPayload);
    }

    /**
     * Writes a presence byte, 1 or 0, then the value as a string only when it is present.
     * Non-string values go out through toString, so a JSONObject travels as JSON text.
     */
    private static void writeNullable(Parcel parcel, Object obj)
    {
        parcel.writeByte((byte) (obj == null ? 0 : 1));
        if(obj != null)
            if(obj instanceof String)
                parcel.writeString((String) obj);
            else
                parcel.writeString(obj.toString());
    }

    static String readNullableString(Parcel parcel)
    {
        String result = null;
        // Any byte other than 1 counts as absent, and no string is read after it.
        boolean set = parcel.readByte() == 1;
        if(set)
        {
            result = parcel.readString();
        }
        return result;
    }
    
    /**
     * Returns whether the encrypted key, init vector and encrypted payload are all set.
     */
    public boolean isEncrypted()
    {
    	boolean result = true;
        if(encryptedKey == null || iv == null || encryptedPayload == null)
        	result = false;
        return result;
    }

    /**
     * Encrypts the payload with a random AES key, which is itself encrypted with the
     * supplied public key. This is a no-op if already encrypted.
     * @param appKey the public key used to encrypt the AES key
     * @return false if no payload could be built, true otherwise
     */
    public boolean encrypt(PublicKey appKey) throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, 
        NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, 
        NoSuchPaddingException
    {
        if (appKey == null) {
            throw new InvalidKeyException("appKey cannot be null");
        }
        boolean result = true;
        // All three encrypted fields must be set to count as encrypted. Otherwise the whole step
        // runs and replaces any partial values.
        if (!isEncrypted()) {
            if (buildPayload()) {
                //get random stuff for encryption
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                //generate aes key 
                final byte[] aesKey = new byte[16]; // 128-bit key
                random.nextBytes(aesKey);
                final SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES");
                //generate init vector
                byte[] ivbytes = new byte[16];
                random.nextBytes(ivbytes);
                final IvParameterSpec initVect = new IvParameterSpec(ivbytes);

                //setup cipher for aes
                final Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
                aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, initVect);
                //encrypted over json string as UTF-8 bytes
                final byte[] encBody = aesCipher.doFinal(payload.
                		toString().getBytes("UTF-8"));
                
                //setup mode RSA/ECB/PKCS1Padding 
                final Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
                rsaCipher.init(Cipher.ENCRYPT_MODE, appKey);
                //encrypt key
                final byte[] encAESKey = rsaCipher.doFinal(aesKey);

                //populate members with base64 encoding
                encryptedKey = Base64.encodeToString(encAESKey, Base64.NO_WRAP);
                iv = Base64.encodeToString(ivbytes, Base64.NO_WRAP);
                encryptedPayload = Base64.encodeToString(encBody, Base64.NO_WRAP);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Purchasable that = (Purchasable) o;

        // Equality and hashCode use only the identifier, so requests for the same product compare
        // equal whatever their uuid or encryption state.
        if (!identifier.equals(that.identifier)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return identifier.hashCode();
    }
    
    //populate payload if possible, returns true if payload is
    //defined afterwards.
    synchronized protected boolean buildPayload()
    {
    	// successful if payload is already defined
    	boolean result = true;
    	if (payload == null)
    	{
    		// if either is missing that is a failure
    		if (identifier == null || uuid == null)
    		{
    			result = false;
    		}
    		else
    		{
    			try
    			{
    				// base payload is a json object with uuid and identifier
    				JSONObject json = new JSONObject();
    				json.put("uuid", uuid);
    				json.put("identifier", identifier);
    				payload = json;
    			}
    			catch (JSONException e)
    			{
    				throw new RuntimeException("Unable to build JSON for Purchasable.");
    			}
    		}
    	}
    	return result;
    }

    
}
