/*
 * Runs one upload on IntentService's worker thread each time an intent arrives. It lists the files
 * in StoragePaths.inventoryDir that MediaFileFilter accepts for the uploader, sends each through
 * FileUploader.sendFile, and on success moves that file into the backup subdirectory. An ongoing
 * notification is shown at the start and then replaced, under the same id, by a dismissible
 * completion notice that shows filesSent. Outcomes are only logged; nothing is returned to the
 * sender of the intent.
 */
package com.obtabex.roadinventory;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import app.eventlog.FileUploader;
import app.eventlog.MediaFileFilter;
import app.eventlog.StoragePaths;

/*
 *  Uploads the files of the inventory directory accepted by the file filter to the server
 *  and moves uploaded files into its "backup" subdirectory.
 */

public class UploadIntentService extends IntentService {
	
	public Notification.Builder notificationBuilder = null;
	public int progress;
	public int filesSent;

	@Override
	public void onHandleIntent(Intent workIntent) {

		// The "ultype" extra, with a default of 0, becomes the uploader's fileType.
		int uploadType = workIntent.getIntExtra("ultype", 0);
		boolean bUploadStatus = false;
		boolean bret = false; 
		boolean noFilesToUpload = false;

		notificationBuilder = new Notification.Builder(UploadIntentService.this);

		notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
		.setContentText(getResources().getString(R.string.upload_notification))
		.setSmallIcon(android.R.drawable.stat_notify_sync)
		.setOngoing(true)
		.setContentInfo("0%");
		
		notificationBuilder.setProgress(100, 0, false);
		
		NotificationManager notificationManager = (NotificationManager) UploadIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The final notify uses the same id, so the completion notice replaces this one.
		notificationManager.notify(8194, notificationBuilder.build());


		progress = 0;
		filesSent = 0;

		FileUploader fu = new FileUploader(UploadIntentService.this);
		fu.fileType = uploadType;

		try {
			FileInputStream fis; 
			BufferedInputStream bis;
			MediaFileFilter mff = new MediaFileFilter(fu);
			File inventoryDirOnSd = new File(StoragePaths.inventoryDir);
			// listFiles keeps only the entries the filter accepts, in no guaranteed order.
			File[] listOfFiles = inventoryDirOnSd.listFiles(mff); 
			Log.d("UploadIntentService", "listOfFiles.length: "+String.valueOf(listOfFiles.length));
			if (listOfFiles.length == 0) {
				Log.e("UploadIntentService", "No files to upload!");
				noFilesToUpload = true;
			}else{
				// This count is written before any file is sent, so it is the number of files
				// attempted, not the number that succeeded.
				fu.service.filesSent = listOfFiles.length;
				for (int i = 0; i < listOfFiles.length; i++) {
					Log.d("UploadIntentService", "upload() " + listOfFiles[i].toString());
					Log.d("UploadIntentService", "FileSize: "+listOfFiles[i].length()/1024+" kB");
					fis = new FileInputStream(listOfFiles[i]);
					bis = new BufferedInputStream(fis);
					boolean fileSent;
					try {
						fileSent = fu.sendFile(listOfFiles[i].getName(), bis, listOfFiles[i].length());//send file to server
					} finally {
						bis.close();
					}
					// The non-short-circuit OR accumulates results: bUploadStatus ends true if any
					// file was sent, so results of false, true, false give true.
					bUploadStatus = bUploadStatus | fileSent;
					if (fileSent) {
						// move the uploaded file into the "backup" directory under its own name
						File oldFile = listOfFiles[i];
						File newFile = new File(StoragePaths.inventoryDir+"/backup",listOfFiles[i].getName());
						// bret likewise becomes true once any rename succeeds; renameTo returns
						// false rather than throwing when the move fails.
						bret = bret | oldFile.renameTo(newFile);
					}
				}
			}
		}catch (FileNotFoundException fnf) {
			// An exception from any file leaves the loop, so files after it in the list are not
			// attempted in this run.
			Log.e("UploadIntentService", "FileNotFoundException: "+fnf.toString());
			fnf.toString();
		} catch (MalformedURLException mfue) {
			Log.e("UploadIntentService", "URL error: "+mfue.getMessage(), mfue);
			mfue.toString();
		} catch (IOException ioe) {
			Log.e("UploadIntentService", "IO error: "+ioe.getMessage(), ioe);
			ioe.toString();
		} catch (Exception e) {
			Log.e("UploadIntentService", e.toString());
			e.toString();
		}
		// Check the upload result, unless there was nothing to upload
		if (!noFilesToUpload) {
			// An empty responseStatus is logged first; otherwise the log level shows whether
			// sending and moving both succeeded, neither did or only one did.
			if (fu.responseStatus.equals("")){
				Log.e("UploadIntentService", "responseCode empty!");
			}else if (!bret && !bUploadStatus) {
				Log.e("UploadIntentService", "else if bret AND bUploadStatus: "+bret+" "+bUploadStatus);
			}else if (bret && bUploadStatus) {
				Log.d("UploadIntentService", "else bret, bUploadStatus: "+bret+" "+bUploadStatus);
			}else{
				Log.e("UploadIntentService", "else if bret OR bUploadStatus: "+bret+" "+bUploadStatus);
			}
		}

		// Clearing the progress, turning ongoing off and setting auto-cancel let the user dismiss
		// the finished notice.
		notificationBuilder.setContentText(getResources().getString(R.string.upload_complete_notification))
		   .setProgress(0, 0, false)
		   .setOngoing(false)
		   .setContentInfo(filesSent+" "+getResources().getString(R.string.upload_files_sent))
		   .setAutoCancel(true);

		Notification not = notificationBuilder.build();
		
		NotificationManager notificationManager2 = (NotificationManager) UploadIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager2.notify(8194, not);
	}
	
	/**
	 * IntentService needs a no-argument constructor; the name passed up labels its worker thread.
	 */
	public UploadIntentService() {
		super("UploadIntentService");
		Log.d("UploadIntentService", "UploadIntentService created");
	}

}
