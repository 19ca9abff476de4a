/*
 * Captures a road inventory photo with the camera app, shows a thumbnail with its EXIF rotation,
 * and lets the user save or delete it together with a notes text file. pickImage names the capture
 * file and sets mediaUri, and onActivityResult derives mediaPath from that Uri before either
 * reading the rotation or drawing a video thumbnail. The notes file sits next to the media under
 * the same base name. saveMedia appends the notes, renames both files with a rotation or
 * video-time suffix, and returns the new name and the caller's button number. The media state is
 * saved in and restored from the instance state bundle, so a recreated activity shows the same
 * media again.
 */
package com.obtabex.roadinventory;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Date;

import app.eventlog.StoragePaths;
import app.eventlog.Settings;

import app.dialogs.AppUtils;

public class MediaPickActivity extends Activity {
    private static String TAG = "MediaPickActivity";
    public ImageButton thumbnailButton;
    public EditText notesField;
    /**
     * An empty value means nothing has been captured: pickImage refuses to start while this is
     * set, and saveMedia and deleteMedia act only when it is set.
     */
    public String mediaPath = "";
    /**
     * Empty until pickImage sets it to the Uri of the capture file.
     */
    public Uri mediaUri = Uri.parse("");
    /**
     * Degrees as text, "0", "90", "180" or "270" when set by exifRotate; becomes part of the
     * saved file names.
     */
    public String rotation;
    /**
     * Set to the current timestamp when request 1338 returns OK; it becomes the file name suffix
     * for media that does not end in "jpg".
     */
    public String videoEndTime;
    // variables passed from calling Activity
    public String latitude, longitude;
    /**
     * Handed back to the caller as "buttonnumber" when saveMedia finishes.
     */
    public int buttonNumber;

    /**
     * Reads the EXIF orientation from the file path of mediaUri, stores it in rotation, then
     * decodes a 100 by 100 thumbnail for the button and writes the rotation into the notes field.
     */
    public final void exifRotate() {
        getContentResolver().notifyChange(mediaUri, null);
        Log.d(TAG, "exifRotate()");
        int rotationInDegrees = 0;
        try {
            ExifInterface ei = new ExifInterface(mediaUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Orientations other than the three plain rotations, mirrored ones included, leave the
            // rotation at 0.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
            }
            Log.d(TAG, "rotationInDegrees: " + rotationInDegrees);
        } catch (Exception e) {
            // A failed EXIF read is only logged, and rotation is still set to "0" below.
            Log.d(TAG, "exifRotate: " + e.toString());
        }
        rotation = String.valueOf(rotationInDegrees);
        try {
            // The bitmap is loaded through the content resolver, apart from the EXIF read above; a
            // failure here only shows a toast. The bounds are read first, so that a camera photo
            // is decoded at the power-of-two scale that still covers the thumbnail, not whole.
            final int THUMBNAIL_SIZE = 100;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream input = getContentResolver().openInputStream(mediaUri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            // The decoder rounds the sample size down to a power of two: a 4000 by 3000 photo
            // gives 3000 / 100 = 30, decoded at 16, which is 250 by 187; an image smaller than 100
            // pixels gives 0, raised to 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
            options.inJustDecodeBounds = false;
            input = getContentResolver().openInputStream(mediaUri);
            Bitmap b = BitmapFactory.decodeStream(input, null, options);
            input.close();
            // Scales and crops the center of the decoded bitmap to a square of exactly 100 by 100.
            b = ThumbnailUtils.extractThumbnail(b, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                thumbnailButton.setImageBitmap(b);
                Toast.makeText(this, mediaPath, Toast.LENGTH_SHORT).show();
            // Prefills the notes with the rotation line, which saveMedia later writes into the
            // notes file.
            notesField.setText("Rotation: " + rotation + "\n\r");
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.media_toast_failed_to_load), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Deletes the media file and then its notes file, and resets the screen in every case, whether
     * or not anything was deleted.
     */
    public void deleteMedia(View view) {
        if (mediaPath.length() > 0) {
            // delete the picture from the camera dir i.e. the current location
            // remove file extension
            final String filenameWithoutExtension = mediaPath.substring(0,
                    mediaPath.lastIndexOf(".") + 1);
            // get the notes file name
            final String notes = filenameWithoutExtension + "txt";
            // create a File object for the media file
            final File f1 = new File(mediaPath);
            // Each failed check throws and is caught below, so the notes file is deleted only
            // after the media file itself was deleted.
            try {
                if (!f1.exists()) {
                    throw new IllegalArgumentException("Delete: no such file or directory: " + mediaPath);
                }

                if (!f1.canWrite()) {
                    throw new IllegalArgumentException("Delete: write protected: " + mediaPath);
                }
                if (f1.isDirectory()) {
                    String[] files = f1.list();
                    if (files.length > 0) {
                        throw new IllegalArgumentException("Delete: directory not empty: " + mediaPath);
                    }
                }
                boolean success = f1.delete();
                if (!success) {
                    throw new IllegalArgumentException("Delete: deletion failed");
                }
                Toast.makeText(MediaPickActivity.this, "Deleted " + mediaPath,
                        Toast.LENGTH_SHORT).show();
                File todelete = new File(notes);
                // Whether the notes file was deleted is only logged.
                Log.d(TAG, notes + " deleted: " + todelete.delete());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.media_toast_info),
                    Toast.LENGTH_SHORT).show();
        }
        mediaPath = "";
        rotation = "";
        thumbnailButton.setImageResource(R.drawable.ic_launcher);
        clearNotes();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and locale are set before super.onCreate and setContentView, so the views are
        // created with them.
        if (Settings.lightTheme) {
            setTheme(R.style.CustomThemeLight);
        } else {
            setTheme(R.style.CustomThemeDark);
        }

        AppUtils.setLocale(this, Settings.locale);

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.app_name);
        actionBar.setSubtitle(R.string.title_activity_camera);

        // keep screen on while this activity is in view
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, "onCreate()");
        // A saved instance takes precedence over the intent extras; with neither, latitude and
        // longitude stay null and buttonNumber stays 0.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getString("lat");
            longitude = savedInstanceState.getString("lng");
            buttonNumber = savedInstanceState.getInt("button");
        } else {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                latitude = extras.getString("lat");
                longitude = extras.getString("lng");
                buttonNumber = extras.getInt("button");
            }
        }
        // check handedness and apply layout and resources as appropriate
        if (Settings.leftHand) {
            setContentView(R.layout.cammedia_left);
        } else {
            setContentView(R.layout.cammedia_right);
        }

        thumbnailButton = (ImageButton) findViewById(R.id.result);
        notesField = (EditText) findViewById(R.id.edit_media_notes);
        notesField.setEnabled(false);

        final Button pickVideo = (Button) findViewById(R.id.pickVideo);
        pickVideo.setEnabled(false);

        // Does nothing until media has been captured.
        final View.OnClickListener displayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mediaPath.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String MIMEtype;
                    Uri data;
                    // A Uri ending in "jpg" opens as an image; anything else is offered as video.
                    if (mediaUri.toString().endsWith("jpg")) {
                        MIMEtype = "image/jpg";
                        data = mediaUri;
                    } else {
                        MIMEtype = "video/*";
                        data = mediaUri;
                    }
                    intent.setDataAndType(data, MIMEtype);
                    Log.d(TAG, "showMedia(): " + mediaUri.toString());
                    startActivity(intent);
                }
            }
        };

        thumbnailButton.setOnClickListener(displayListener);

    }


    /**
     * Appends the notes field text to the notes file, renames both files, and then always sets
     * RESULT_OK and finishes; picName stays empty if there was no media or writing failed.
     */
    public void saveMedia(View v) {
        String picName = "";
        if (mediaPath.length() > 0) {
            // remove file extension
            final String filenameWithoutExtension = mediaPath.substring(0,
                    mediaPath.lastIndexOf(".") + 1);
            // get the notes file name
            final String notes = filenameWithoutExtension + "txt";
            Log.d(TAG, notes);
            try {
                // create FileWriter on notes file
                final FileWriter out = new FileWriter(notes, true);
                final StringBuilder noteStrings = new StringBuilder();
                noteStrings.append(notesField.getText().toString() + "\n\r");
                try {
                    out.append(noteStrings);
                    out.flush();
                } finally {
                    out.close();
                }
                noteStrings.delete(0, noteStrings.length());
                picName = renameFiles(notes);
                Toast.makeText(
                        MediaPickActivity.this,
                        getResources().getString(R.string.media_toast_success),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // On failure the error is printed and no success toast appears, but the activity
                // still returns a result and finishes below.
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.media_toast_info),
                    Toast.LENGTH_SHORT).show();
        }
        final Intent data = new Intent();
        data.putExtra("picname", picName);
        data.putExtra("buttonnumber", buttonNumber);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Draws a small thumbnail from the video at mediaPath; any exception shows the load-failure
     * toast instead.
     */
    public final void showVideoThumbnail() {
        try {
            Bitmap b = ThumbnailUtils.createVideoThumbnail(mediaPath, android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
            thumbnailButton.setImageBitmap(b);
            Toast.makeText(this, mediaPath, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.media_toast_failed_to_load), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Renames the notes file and the media file to the same base name plus a suffix and returns
     * the new media path: notes "/d/x_T.txt" with rotation "90" gives "/d/x_T_90.txt" and
     * "/d/x_T_90.jpg", while media that is not a jpg gets the video end time and ".mp4".
     */
    public String renameFiles(String notes) {
        String targetName = "";
        // Is ".txt" for the notes names built by saveMedia.
        String extension = notes.substring(notes.lastIndexOf("."), notes.length());
        if (mediaPath.endsWith("jpg")) {
            targetName = notes.substring(0, notes.lastIndexOf(".")) + "_" + rotation + extension;
        } else {
            targetName = notes.substring(0, notes.lastIndexOf(".")) + "_" + videoEndTime + extension;
        }
        File txt = new File(notes);
        Log.d(TAG, "renameFiles: " + txt.toString());
        txt.renameTo(new File(targetName));

        final File media = new File(mediaPath);

        Log.d(TAG, "renameFiles: " + media.toString());
        if (mediaPath.endsWith("jpg")) {
            targetName = notes.substring(0, notes.lastIndexOf(".")) + "_" + rotation + ".jpg";
        } else {
            targetName = notes.substring(0, notes.lastIndexOf(".")) + "_" + videoEndTime + ".mp4";
        }
        media.renameTo(new File(targetName));
        return targetName;
    }

    public void clearNotes() {
        notesField.setText("");
        notesField.setHint("Notes...");
    }

    // using Camera app intent for media capture
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult " + mediaUri.toString());
        // common fields
        mediaPath = mediaUri.toString();
        mediaPath = mediaPath.substring(7, mediaPath.length());
        // 1337 is the request code pickImage sends.
        if ((requestCode == 1337) && (resultCode == Activity.RESULT_OK)) {
            exifRotate();
        } else if ((requestCode == 1338) && (resultCode == Activity.RESULT_OK)) {
            videoEndTime = AppUtils.timestampFormat.format(new Date());
            showVideoThumbnail();
        } else {
            // A cancelled capture clears mediaPath so pickImage can start again; other failures
            // keep the path.
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult Activity.RESULT_CANCELED");
                // clear the image button
                thumbnailButton.setImageResource(R.drawable.ic_launcher);
                mediaPath = "";
            } else {
                Log.d(TAG, "onActivityResult - something went wrong");
                // clear the image button
                thumbnailButton.setImageResource(R.drawable.ic_launcher);
            }
            clearNotes();
        }
    }

    /**
     * These lifecycle overrides only log and call the superclass.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy executes ...");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause executes ...");
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart executes ...");

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState executes ...");
        // Restores the media state written by onSaveInstanceState and redraws the thumbnail by
        // file extension; for a jpg, exifRotate also resets the notes field to the rotation line.
        rotation = savedInstanceState.getString("rotation");
        mediaPath = savedInstanceState.getString("filestring");
        mediaUri = Uri.parse(savedInstanceState
                .getString("mediastring"));
        videoEndTime = savedInstanceState.getString("videoendtime");
        if (mediaPath.endsWith("jpg")) {
            exifRotate();
        } else if (mediaPath.endsWith("mp4")) {
            showVideoThumbnail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume executes ...");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState executes ...");
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        savedInstanceState.putString("lat", latitude);
        savedInstanceState.putString("lng", longitude);
        savedInstanceState.putInt("button", buttonNumber);
        savedInstanceState.putString("rotation", rotation);
        savedInstanceState.putString("filestring", mediaPath);
        savedInstanceState.putString("mediastring", mediaUri.toString());
        savedInstanceState.putString("videoendtime", videoEndTime);
    }

    // new activity, starts just after onCreate()
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart executes ...");

    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop executes ...");
        super.onStop();
    }

    /**
     * Starts the camera app for a new photo only when no media is pending; otherwise it shows a
     * warning.
     */
    public void pickImage(View v) {
        if (mediaPath.length() > 0) {
            Toast.makeText(this, getResources().getString(R.string.media_toast_warn), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            final String timeStamp = AppUtils.timestampFormat.format(new Date());
            // The name joins device id, coordinates and timestamp, e.g. "<device>_1.5_2.5_<time>.jpg",
            // inside inventoryDir/tmp.
            final String camFile = Settings.deviceId + "_" + latitude + "_" + longitude + "_" + timeStamp + ".jpg";
            final File file = new File(StoragePaths.inventoryDir + "/tmp", camFile);
            Log.d(TAG, "File: " + file.toString());
            // The camera app writes the full image to this file, and the same Uri is kept in
            // mediaUri so onActivityResult can find it.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            mediaUri = Uri.fromFile(file);
            startActivityForResult(intent, 1337);
            Log.d(TAG, "pickImage - Intent sent");
        }
    }

    public void pickVideo(View v) // TODO not implemented
    {
        AppUtils.showMessageDialog(this, getResources().getString(R.string.media_tbd));
    }
}
