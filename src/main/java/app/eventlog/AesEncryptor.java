/*
 * Encrypts byte arrays with AES in CBC mode using PKCS7 padding and returns the result as Base64
 * text. The constructor hashes the given secret with MD5 to get the key and builds one cipher and
 * one IV, which every encrypt call reuses. encrypt re-initialises that cipher on each call, so
 * each result depends only on the key, the IV and the input. A failure in the constructor is only
 * logged and leaves the fields null; encrypt then fails inside its own try and returns null.
 */
package app.eventlog;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor
{
    public Cipher cipher;
    public SecretKey secretKey;
    public IvParameterSpec iv;
    // fixed 16-byte IV
    public static byte[] ivBytes = "IV_PLACEHOLDER16".getBytes();

    public AesEncryptor(byte[] secret)
    {
        try
        {
            MessageDigest keyDigest = MessageDigest.getInstance("MD5");
            // MD5 gives a 16-byte digest for any input length, so the derived key is always
            // AES-128.
            secretKey = new SecretKeySpec(keyDigest.digest(secret), "AES");

            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            iv = new IvParameterSpec(ivBytes);

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("AesEncryptor", "No such algorithm AES", e);
        }
        catch (NoSuchPaddingException e)
        {
            Log.e("AesEncryptor", "No such padding PKCS7", e);
        }
        catch (Exception e)
        {
            Log.e("AesEncryptor", "Exception: ", e);
        }

    }

    public String encrypt(byte[] data)
    {
        byte[] encryptedTextBytes = null;
        try
        {
            // Initialising before each doFinal restarts CBC from the shared IV, so one call's
            // state never carries into the next.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            encryptedTextBytes = cipher.doFinal(data);
        }
        catch (InvalidKeyException e)
        {
            Log.e("AesEncryptor", "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
            return null;
        }
        catch (InvalidAlgorithmParameterException e)
        {
            Log.e("AesEncryptor", "Invalid or inappropriate algorithm parameters for AES", e);
            return null;
        }

        catch (IllegalBlockSizeException e)
        {
            Log.e("AesEncryptor", "The length of data provided to a block cipher is incorrect", e);
            return null;
        }
        catch (BadPaddingException e)
        {
            Log.e("AesEncryptor", "The input data but the data is not padded properly.", e);
            return null;
        }
        catch (Exception e)
        {
            Log.e("AesEncryptor", "Exception: ", e);
            return null;
        }
        // NO_WRAP keeps the output on one line, which matters because callers end each record with
        // a line break.
        return Base64.encodeToString(encryptedTextBytes, Base64.NO_WRAP);
    }
}
