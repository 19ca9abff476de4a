/*
 * Streams one file to the server as a multipart form POST, with user and filename fields followed
 * by the file bytes, and reports progress through the owning upload service's notification.
 * sendFile reads the static userName, which MediaFileFilter sets when it accepts a file, so the
 * filter has to run before the send. The outcome of the last send is left in responseStatus.
 */
package app.eventlog;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.obtabex.roadinventory.UploadIntentService;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one file as a multipart POST to Settings.serverUrl and updates the parent service's
 * progress notification.
 */
public class FileUploader {

	/**
	 * Static and shared by every uploader; MediaFileFilter overwrites it for each accepted file,
	 * so it holds the account chosen for the last accepted name.
	 */
	static public String userName;
	public int fileType;
	public UploadIntentService service;	// Parent service
	
	/**
	 * Set by each sendFile call: "OK" for status 200, otherwise the numeric status code as text.
	 */
	public String responseStatus = "";
	
	// upload file types
	public static final int UPLOAD_BIN	= 11, UPLOAD_ARQ = 12;

	public FileUploader( UploadIntentService uploadS ) {
		service = uploadS;
	}

	public final boolean sendFile(String fileName, BufferedInputStream fileForUpload, long dataTotal) throws IOException {
    	String attachmentName = "uploadedfile";
    	String attachmentFileName = "tmp.bin";
    	String crlf = "\r\n";
    	String twoHyphens = "--";
    	String boundary =  "*****";
    	
    	URL url = new URL(Settings.serverUrl);
    	Log.d("FileUploader", "Starting HTTP File Sending to URL: "+url.toString());
    	HttpURLConnection con = (HttpURLConnection) url.openConnection();
    	con.setDoInput(true);
    	con.setDoOutput(true);
    	con.setUseCaches(false);
    	con.setRequestMethod("POST");
    	con.setRequestProperty("Connection", "Keep-Alive");
    	// The boundary must match the delimiters written below: each part opens with two hyphens
    	// plus the boundary, and the body ends with the same line followed by two more hyphens.
    	con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
    	DataOutputStream request = new DataOutputStream( con.getOutputStream());

    	// Options
    	request.writeBytes(twoHyphens + boundary + crlf);
    	request.writeBytes("Content-Disposition: form-data; name=\"user\"" + crlf);
    	request.writeBytes(crlf);
    	request.writeBytes(userName);
    	request.writeBytes(crlf);
    	request.writeBytes(twoHyphens + boundary + crlf);
    	request.writeBytes("Content-Disposition: form-data; name=\"filename\"" + crlf);
    	request.writeBytes(crlf);
    	request.writeBytes(fileName);
    	request.writeBytes(crlf);
    	request.writeBytes(twoHyphens + boundary + crlf);
    	request.writeBytes("Content-Disposition: form-data; name=\""+ attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
    	request.writeBytes(crlf);
    	Log.d("FileUploader", "Headers are written");
 
    	// Read file
    	byte[] buffer = new byte[8192]; // Starting bufferSize = 8Kbytess
    	// Reads up to 8192 bytes per chunk; read returns -1 at end of stream, which ends the loop.
    	int bytesRead = fileForUpload.read(buffer, 0, buffer.length);
    	Log.d("FileUploader", "bytesRead: "+bytesRead/1024+" kB");
    	float dataWrittenSoFar = 0; 
    	int progressNow = 0;
    	int chunksSinceUpdate = 0;
    	// Counts files begun, and the notification shows this count against filesSent.
    	service.progress++;
    	int updateInNKB  = 100; // Update notify bar every N*1024 B
    	while (bytesRead > 0) {

    		request.write(buffer, 0, bytesRead); // Sends data
    		chunksSinceUpdate++;
			dataWrittenSoFar += bytesRead;
			// Example: 106496 bytes sent of a 1000000-byte file gives 10 percent after truncation.
			progressNow = (int)((dataWrittenSoFar/dataTotal) * 100);
    		// With full 8192-byte chunks the product first passes 102400 at 13 chunks, about 104
    		// KB, so the notification refreshes roughly that often.
    		if ( (bytesRead*chunksSinceUpdate) > updateInNKB *1024 ){
    			service.notificationBuilder
    				.setProgress(100, progressNow, false)
    				.setContentInfo(String.valueOf(service.progress)+" of "+String.valueOf(service.filesSent)+" files, now: "+fileName);
    		    final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    		    // Posting under the same id replaces the previous progress notification instead of
    		    // adding a new one.
    		    manager.notify(8194, service.notificationBuilder.build());
    			chunksSinceUpdate = 0;
    		}
    		bytesRead = fileForUpload.read(buffer, 0, buffer.length);
    		Log.d("FileUploader", "bytesRead: "+bytesRead/1024+" kB "+progressNow+"%");    			
    	}

    	// Footer
    	request.writeBytes(crlf);
    	request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
    	request.flush();
    	request.close();
    		
    	Log.d("FileUploader", "File Sent, Response: " + String.valueOf(con.getResponseCode()));
    	boolean isOK = false;
    	// getResponseCode waits for the server reply; only 200 counts as success.
    	if (con.getResponseCode() == 200) {
    		isOK = true;
    		responseStatus = "OK";
    	} else {
    		isOK = false;
    		responseStatus = String.valueOf(con.getResponseCode());
    	}
    	return isOK;
	}

}
