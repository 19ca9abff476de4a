/*
 * Appends one line per run() call to a per-session data file. Each line holds the current
 * position, speed, heading, altitude, accuracy, a timestamp and the counts of the five road
 * panels. Construction creates an AES key and its RSA-wrapped copy, an encryptor and a UeidWriter.
 * open() then names both files from one timestamp and writes the first session record, and close()
 * closes the data file, stamps the end time and writes a second record. run() and close() share a
 * static lock, so they never overlap, even across instances.
 */
package app.eventlog;

import android.util.Log;

import com.obtabex.roadinventory.RoadPanel;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import app.dialogs.AppUtils;

public class LocationLogger implements Runnable
{
    public static final String tag = LocationLogger.class.getSimpleName();
    /**
     * Static, so every logger instance serialises on the same monitor.
     */
    public static final Object lock = new Object();

    public File file;
    public FileWriter writer;
    public KeyWrapper keys;
    public UeidWriter ueidWriter;
    public AesEncryptor encryptor;

    public EventData session;

    public LocationLogger(EventData session)
    {
        this.session = session;
        this.keys = new KeyWrapper();
        // Order matters: the encryptor and the UeidWriter need the keys from KeyWrapper, and
        // open() needs ueidWriter already set.
        this.encryptor = new AesEncryptor(keys.aesKey);
        this.ueidWriter = new UeidWriter(encryptor, keys.encryptedAesKeyBase64);
        open();
    }

    /**
     *
     * @return List of sampling data 0-A, 1-B, 2-C, 3-D, 4-E panel
     */
    public ArrayList<String> collectSensorStates()
    {
        // Returns five entries in panel order A to E; an inactive panel adds an empty string so
        // its column stays in place. Example: only B active with count 7 gives "", "7", "", "",
        // "".
        ArrayList<String> sw = new ArrayList<>(5);

        if (SlotHolder.panelA == RoadPanel.ACTIVE)
        {
            sw.add(String.valueOf(SlotHolder.hostA.count));

        }
        else
        {
            sw.add("");
        }
        if (SlotHolder.panelB == RoadPanel.ACTIVE)
        {
            sw.add(String.valueOf(SlotHolder.hostB.count));

        }
        else
        {
            sw.add("");
        }
        if (SlotHolder.panelC == RoadPanel.ACTIVE)
        {
            sw.add(String.valueOf(SlotHolder.hostC.count));

        }
        else
        {
            sw.add("");
        }
        if (SlotHolder.panelD == RoadPanel.ACTIVE)
        {
            sw.add(String.valueOf(SlotHolder.hostD.count));

        }
        else
        {
            sw.add("");
        }
        if (SlotHolder.panelE == RoadPanel.ACTIVE)
        {
            sw.add(String.valueOf(SlotHolder.hostE.count));

        }
        else
        {
            sw.add("");
        }
        return sw;
    }


    public void close()
    {
        try
        {
            synchronized (lock)
            {
                // A null writer means open() could not create the data file, so no end record is
                // written.
                if (writer != null)
                {
                    writer.close();
                    // The end time must be set before writeUeid, which copies it into the record.
                    session.endTime = AppUtils.timestampFormat.format(new Date());
                    ueidWriter.writeUeid(session);
                    ueidWriter.close();
                }

            }

        }
        catch (Exception e)
        {
            Log.d(tag, e.toString() + " : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void open()
    {
        // The same fileStamp names both the ocular file and the ueid file, which lets ZipTask pair
        // them later.
        session.fileStamp = AppUtils.timestampFormat.format(new Date());
        session.startTime = AppUtils.timestampFormat.format(new Date());

        try
        {
            file = new File(StoragePaths.inventoryDir + "/data", "ocular-" + session.fileStamp + ".txt");
            // Append mode keeps earlier lines if a file with the same stamp already exists.
            writer = new FileWriter(file, true);
            ueidWriter.openFile(session);
            ueidWriter.writeUeid(session);

        }
        catch (Exception e)
        {
            Log.d(tag, e.toString() + " : " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        synchronized (lock)
        {
            try
            {
                StringBuilder sb = new StringBuilder();
                String timestamp = AppUtils.timestampFormat.format(new Date());
                // Location speed is in metres per second; multiplying by 3.6 converts it to km/h,
                // so 10 m/s is written as 36 before formatting.
                String data = AppUtils.formatSixDecimals.format(session.location.getLatitude()) + ";"
                        + AppUtils.formatSixDecimals.format(session.location.getLongitude()) + ";"
                        + AppUtils.formatLargeTwoDecimals.format(session.location.getSpeed() * 3.6f) + ";"
                        + AppUtils.formatLargeTwoDecimals.format(session.location.getBearing()) + ";"
                        + AppUtils.formatLargeTwoDecimals.format(session.location.getAltitude()) + ";"
                        + String.valueOf(session.location.getAccuracy()) + ";"
                        + timestamp;
                sb.append(data);
                ArrayList<String> switches = collectSensorStates();

                // Seven location fields plus one field per panel give twelve semicolon-separated
                // fields per line.
                for (int i = 0; i < 5; i++)
                {
                    sb.append(";" + switches.get(i));
                }
                Log.d(tag, "OcularWriter: " + sb.toString());

                if (Settings.useEncryption)
                {
                    // When encryption is on, the whole record becomes one Base64 line, so the file
                    // stays line-based either way.
                    writer.append(encryptor.encrypt(sb.toString().getBytes("UTF-8")) + "\r\n");
                }
                else
                {
                    sb.append("\r\n");
                    writer.append(sb);
                }

                // Flushing after every line keeps the file complete up to the last sample if the
                // app stops.
                writer.flush();
                sb.delete(0, sb.length());

            }
            catch (Exception e)
            {
                Log.d(tag, e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            }

        }
    }
}
