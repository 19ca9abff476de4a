/*
 * Generates a fresh random 128-bit AES key for each instance and wraps it with a fixed RSA public
 * key built from a Base64 modulus and exponent. The wrapping uses OAEP with SHA-1 through the BC
 * provider. The raw key feeds AesEncryptor, and the Base64 of the wrapped key is written beside
 * the data it protects. Failures in either stage are only logged.
 */
package app.eventlog;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeyWrapper
{
    public byte[] aesKey;
    public byte[] encryptedAesKey;
    public String encryptedAesKeyBase64;

    public KeyWrapper()
    {
        try
        {
            SecureRandom random = new SecureRandom();
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // 128 bits gives a 16-byte encoded key.
            kgen.init(128, random);
            SecretKey aesKey = kgen.generateKey();
            this.aesKey = aesKey.getEncoded();

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("KeyWrapper", "No such algorithm AES",e);
        } catch (Exception e)
        {
            Log.e("KeyWrapper", "Exception: ",e);
        }


        byte[] encodedModulus = Base64.decode("mtGdlKsKXp/FtErhDBvWQd9Ncee8738yvPbjEIun00q/hYaewmaxosf7+RKlzXXW2UuM5bmx4azby9CdJKrx2IiflUJiu8o/QH//jEHsdDJggYkivFIN/fuchsxP6XQKiko8Ue30iZXTA4nZL4Oc2/B8RsCrhMevQMQQTAU0D/U=", Base64.NO_WRAP);
        byte[] encodedExponent = Base64.decode("AQAB", Base64.NO_WRAP);
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading high bit does
        // not make the value negative.
        BigInteger modulus = new BigInteger(1, encodedModulus);
        BigInteger exponent = new BigInteger(1, encodedExponent);
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey rsaPublicKey = keyFactory.generatePublic(rsaPublicKeySpec);

            // The RSA/NONE naming belongs to the Bouncy Castle provider named "BC"; getInstance
            // throws if that provider is not available.
            Cipher asymmetricCipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding", "BC");
            asymmetricCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);

            // The OAEP output is as long as the RSA modulus, whatever the size of the 16-byte key
            // it wraps.
            encryptedAesKey = asymmetricCipher.doFinal(aesKey);

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("KeyWrapper", "No such algorithm AES",e);
        } catch (Exception e)
        {
            Log.e("KeyWrapper", "Exception: ",e);
        }

        // NO_WRAP keeps the wrapped key on one line, because UeidWriter appends it as the last
        // semicolon field of a record.
        encryptedAesKeyBase64 = Base64.encodeToString(encryptedAesKey, Base64.NO_WRAP);
    }

}
