package app.eventlog;

import android.util.Log;

import app.dialogs.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends one record line per event to a data file that rotates by size. Each call writes on a new
 * thread, and writes are serialized on LOCK.
 */
public class EventWriter implements Runnable {
    /**
     * The lock is static, so it is shared by every instance: rotation and appends never overlap.
     */
    public static final Object LOCK = new Object();
    public final static String TAG = EventWriter.class.getSimpleName();
    public AesEncryptor encryptor;
    public FileWriter writer;
    public File file;
    public KeyWrapper keys;
    public UeidWriter ueidWriter;
    public EventData session;
    public EventRecord event;

    public EventWriter(EventData eventData) {
        session = eventData;
        keys = new KeyWrapper();
        encryptor = new AesEncryptor(keys.aesKey);
        ueidWriter = new UeidWriter(encryptor, keys.encryptedAesKeyBase64);
        // The constructor opens the first data file right away.
        openFile();
    }

    /**
     * Stores the event and writes it to the current data file on a background thread,
     * starting a new file once the current one exceeds 500 KB.
     *
     * @param eventRecord the event to write
     */
    public void writeEvent(EventRecord eventRecord) {
        event = eventRecord;
        if (writer != null) {
            // 500 * 1024 = 512000 bytes. The writer is closed under LOCK so no background append
            // is running during rotation. The rotation time and the session record go to the
            // UeidWriter before it closes.
            if (file.length() > 500 * 1024) {
                try {
                    synchronized (LOCK) {
                        if (writer != null){
                            writer.close();
                            session.rotationTime = AppUtils.timestampFormat.format(new Date());
                            ueidWriter.writeUeid(session);
                            ueidWriter.close();
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString() + " : " + e.getMessage());
                    e.printStackTrace();
                }
                openFile();
            }
        } else {
            // writer is still null if no file has opened yet, so opening is retried.
            openFile();
        }

        Log.d(TAG, "Writing ocular event data");

        new Thread(this).start();
    }

    /**
     * [openFile Open a new data file if file not found, or the old file is bigger than 500KB]
     */
    public final void openFile() {
        // startTime becomes part of the file name, so each call normally starts a new file.
        session.startTime = AppUtils.timestampFormat.format(new Date());
        // The ueid file is named by fileStamp, so both files of this event share the stamp.
        session.fileStamp = session.startTime;
        try {
            file = new File(StoragePaths.inventoryDir + "/data", "event-" + session.startTime + ".txt");
            // The writer opens in append mode, so an existing file with the same name is extended,
            // not truncated.
            writer = new FileWriter(file, true);
            // open the session in the UeidWriter
            ueidWriter.openFile(session);
            // write the session record
            ueidWriter.writeUeid(session);

        } catch (Exception e) {
            Log.d(TAG, e.toString() + " : " + e.getMessage());
            e.printStackTrace();
        }
    } //openFile


    @Override
    public void run() {
        synchronized (LOCK) {
            StringBuilder fileData = new StringBuilder();
            JSONObject jsonData = new JSONObject();
            try {

                // Coordinates come from the session's current location, not from the event, and
                // are formatted to six decimals.
                jsonData.put("latitude", AppUtils.formatSixDecimals.format(session.location.getLatitude()));
                jsonData.put("longitude", AppUtils.formatSixDecimals.format(session.location.getLongitude()));
                jsonData.put("roadSectionID", event.roadSectionId);
                jsonData.put("eventCategory", event.eventCategory);
                jsonData.put("roadLane", event.roadLane);
                jsonData.put("roadDirection", event.roadDirection);
                jsonData.put("eventSeverity", event.eventSeverity);
                jsonData.put("eventState", event.eventState);
                jsonData.put("eventType", event.eventType);
                jsonData.put("eventRegistration", event.eventRegistration);
                jsonData.put("eventAction", event.eventAction);
                jsonData.put("eventPhoto1", event.eventPhoto1);
                jsonData.put("eventPhoto2", event.eventPhoto2);
                jsonData.put("eventPhoto3", event.eventPhoto3);

                // With encryption on, each line holds the JSON's UTF-8 bytes, AES-encrypted and
                // Base64-encoded as LocationLogger writes them. With it off, each line is plain JSON.
                String dataString = Settings.useEncryption
                        ? encryptor.encrypt(jsonData.toString().getBytes("UTF-8"))
                        : jsonData.toString();
                fileData.append(dataString);

                Log.d(TAG, "EventWriter: " + fileData.toString());
                // CRLF ends every record. The flush after each record puts it on disk without
                // waiting for close.
                writer.append(fileData.append("\r\n"));
                writer.flush();
                fileData.delete(0, fileData.length());

            } catch (JSONException e) {
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            }

        }//synchronized
    }//run
}//eventWriter
