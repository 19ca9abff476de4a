/*
 * Writes session header records to a ueid file named after the session's fileStamp, one line per
 * call. Each line holds seven semicolon fields: app version, ueid, device id, start and end times,
 * device model and user id. These are followed by a JSON snapshot of the settings and user config,
 * AES-encrypted to Base64 when encryption is on, and finally the RSA-wrapped AES key. Writes and
 * close are serialised on a static lock.
 */
package app.eventlog;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UeidWriter
{
    public static final Object LOCK = new Object();
    public FileWriter writer;

    public String encryptedAesKeyBase64;
    public AesEncryptor encryptor;

    public UeidWriter(AesEncryptor aesEncryptor, String encryptedAesKeyBase64)
    {
        encryptor = aesEncryptor;
        this.encryptedAesKeyBase64 = encryptedAesKeyBase64;
    }

    public void close()
    {
        // Returning early makes repeated close calls harmless.
        if (writer == null) return;
        synchronized (LOCK)
        {
            try
            {
                writer.close();
                // Clearing the writer lets a later writeUeid reopen the same file in append mode.
                writer = null;
            }
            catch (Exception e)
            {
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void openFile(EventData session)
    {
        try
        {
            File ueidFile = new File(StoragePaths.inventoryDir + "/data", "ueid-" + session.fileStamp + ".txt");
            // Append mode lets the close-time record land after the opening one in the same file.
            writer = new FileWriter(ueidFile, true);

        }
        catch (Exception e)
        {
            System.err.println(e.toString() + " : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void writeUeid(EventData session)
    {
        // Reopens lazily, which covers calls made after close().
        if (writer == null)
        {
            openFile(session);
        }
        Log.d("UeidWriter", "Writing Ueid Json data");

        synchronized (LOCK)
        {
            StringBuilder sb = new StringBuilder();
            JSONObject json = new JSONObject();
            try
            {
                json.put("forceScreenOn", Settings.forceScreenOn);
                json.put("forceOrientation", Settings.forceOrientation);
                json.put("lightTheme", Settings.lightTheme);
                json.put("myLocale", Settings.locale);
                json.put("httpServerUrl", Settings.serverUrl);
                json.put("lowSpeed", Settings.lowSpeed);
                json.put("ueid", Settings.ueid);
                json.put("adminDeveloperMode", Settings.developerMode);
                json.put("useEncryption", Settings.useEncryption);

                // Nests the user config as a single field under the key UserConfigPrefs.prefsName.
                json.put(UserConfigPrefs.prefsName, UserConfigPrefs.configJson);

                String text;
                if (Settings.useEncryption)
                {
                    // Only the JSON part is encrypted; the seven leading fields stay plain text.
                    text = encryptor.encrypt(json.toString().getBytes("UTF-8"));
                }
                else
                {
                    text = json.toString();
                }
                // String concatenation writes any null field as the text null.
                sb.append(
                        Settings.appVersion + ";"
                                + Settings.ueid + ";"
                                + Settings.deviceId + ";"
                                + session.startTime + ";"
                                + session.endTime + ";"
                                + Settings.deviceModel + ";"
                                + session.userId);
                // json, encrypted when enabled
                sb.append(";" + text);
                // rsa-encrypted aes key
                sb.append(";" + encryptedAesKeyBase64);

                Log.d("UeidWriter", sb.toString());
                sb.append("\r\n");
                // If openFile failed, writer is still null here, so the append throws and the
                // generic catch drops this record.
                writer.append(sb);
                writer.flush();
                sb.delete(0, sb.length());

            }
            catch (JSONException e)
            {
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            }
            catch (Exception e)
            {
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            }
        }

    }
}
