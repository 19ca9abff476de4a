/*
 * For each ocular or event data file, in sorted order, builds a zip holding that file and the ueid
 * file with the same stamp. It then computes the zip's CRC32 and renames the zip to include the
 * checksum and a type suffix, REM for event files and RI for ocular files. The work runs on a
 * thread that the constructor starts. run() posts message code 11 to the handler when it ends,
 * from a finally block, so completion is reported even after an error.
 */
package app.eventlog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the data files on a background thread and notifies the handler when done.
 */
public class ZipTask implements Runnable
{
    public static final String tag = ZipTask.class.getSimpleName();
    public Handler handler;

    public ZipTask(Handler handler)
    {
        // store the calling component’s Handler
        this.handler = handler;
        // start up the thread
        new Thread(this).start();
    }

    /**
     * Put this file in the ZIP. Recurses if it is a directory.
     *
     * @param fileToZip The entry to zip up
     * @param out Zip archive
     * @throws IOException IO Exception
     */
    public final void addToZip(File fileToZip, ZipOutputStream out) throws IOException
    {
        BufferedInputStream in = null;
        // A 2 KB copy buffer, so entries are streamed in chunks rather than read whole.
        byte[] data = new byte[2048];
        int count;
        try
        {
            if (fileToZip.isDirectory())
            {
                // Entry names are the file's full path with forward slashes and no leading slash,
                // so /a/b/c.txt is stored as a/b/c.txt.
                String name = fileToZip.getPath().replace("\\", "/");
                if (name.length() > 0)
                {
                    // A trailing slash is what marks a zip entry as a directory.
                    if (!name.endsWith("/"))
                    {
                        name = name + "/";
                    }
                    // remove leading /
                    if (name.startsWith("/"))
                    {
                        name = name.substring(1);
                    }
                    ZipEntry dirEntry = new ZipEntry(name);
                    Log.d(tag, "dirEntry:" + dirEntry.toString());
                    dirEntry.setTime(fileToZip.lastModified());
                    out.putNextEntry(dirEntry);
                    out.closeEntry();
                }
                // Children are added after their directory entry, depth first.
                for (File child : fileToZip.listFiles())
                {
                    addToZip(child, out);
                }
                return;
            }
            else
            {
                String fileName = fileToZip.getPath().replace("\\", "/");
                // remove leading /
                if (fileName.startsWith("/"))
                {
                    fileName = fileName.substring(1);
                }
                ZipEntry entry = new ZipEntry(fileName);
                Log.d(tag, "fileEntry: " + entry.toString());

                entry.setTime(fileToZip.lastModified());
                out.putNextEntry(entry);
                in = new BufferedInputStream(new FileInputStream(fileToZip));
                while ((count = in.read(data)) != -1)
                {
                    out.write(data, 0, count);
                }
                out.closeEntry();
            }
        }
        finally
        {
            // Closes the input even when a write fails; the IOException still propagates to the
            // caller.
            if (in != null)
            {
                in.close();
            }
        }
    }

    /**
     * Reads the finished zip one byte at a time through the buffer. It returns the checksum as
     * lowercase hex without leading zeros, so 0x0a1b2c3d becomes a1b2c3d.
     */
    public String computeCrc32(File file) throws IOException {

        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        CRC32 crc = new CRC32();
        int cnt;
        while ((cnt = inputStream.read()) != -1) {
            crc.update(cnt);
        }
        inputStream.close();

        return Long.toHexString(crc.getValue());
    }

    @Override
    public void run()
    {
        try
        {
            File parentDir = new File(StoragePaths.inventoryDir + "/data");
            File[] files = parentDir.listFiles();
            // Sorting by path makes the zips come out in file-name order.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isFile())
                {
                    String filename = files[i].getName();
                    // ueid files are skipped here because each one is pulled in with its matching
                    // data file.
                    if (filename.startsWith("ocular") || filename.startsWith("event"))
                    {
                        Log.d(tag, filename);
                        // id-date.txt
                        String fileStamp = filename.substring(filename.indexOf('-') + 1, filename.indexOf('.'));
                        Log.d(tag, fileStamp);
                        // This interim name has no checksum yet; the file is renamed once the CRC
                        // is known.
                        File destination = new File(StoragePaths.inventoryDir, Settings.deviceId + "-" + fileStamp + ".zip");
                        System.out.println(destination.toString());
                        // FileOutputStream replaces any existing zip that has the same name.
                        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destination));
                        out.setLevel(Deflater.BEST_COMPRESSION);

                        try
                        {
                            addToZip(files[i], out);

                            // If this ueid file is missing, FileInputStream throws, the outer
                            // catch ends the loop, and later data files are not zipped.
                            addToZip(new File(parentDir, "ueid-" + fileStamp + ".txt"), out);
                        }
                        finally
                        {
                            // Closing writes the zip's central directory, so the CRC has to be
                            // taken after this point.
                            out.close();
                        }

                        // The checksum covers the whole zip file, not any single entry.
                        String crc32 = computeCrc32(new File(StoragePaths.inventoryDir, Settings.deviceId + "-" + fileStamp + ".zip"));
                        Log.d(tag, "crc32: " + crc32);

                        File finalDestination;
                        if (filename.startsWith("event"))
                             finalDestination= new File(StoragePaths.inventoryDir, Settings.deviceId +
                                    "-" + fileStamp + "-" + crc32 + "-REM" + ".zip");
                        else
                            finalDestination= new File(StoragePaths.inventoryDir, Settings.deviceId +
                                    "-" + fileStamp + "-" + crc32 + "-RI" + ".zip");

                        // If the rename fails, the zip keeps its interim name without the
                        // checksum.
                        destination.renameTo(finalDestination);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(tag, e.toString() + " : " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            Log.d(tag, "ZipWriter finally");
            // Code 11 is the completion message the handler receives; sending it from finally
            // means it arrives after errors too.
            Message m = Message.obtain(handler, 11);
            handler.sendMessage(m);
        }

    }

}
