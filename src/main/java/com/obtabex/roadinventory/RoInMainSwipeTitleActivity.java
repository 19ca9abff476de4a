/*
 * Main screen of a road inventory recorder: a three-page swipe pager of fragments under an action
 * bar whose subtitle shows GPS coordinates or distance travelled. GPS fixes arrive in
 * locationListener; while recording is on and a LocationLogger exists, each fix fast enough is
 * handed to that logger on a new thread, and the file rolls over once it passes 512000 bytes. The
 * start/stop menu item checks email, location and active panels, and setupSampling builds the
 * EventData and logger that the listener then uses. For upload, the logger is closed first; a
 * zipping-finished message reaches zipFinishedHandler, which deletes text files and calls
 * startUpload, whose UploadTask verifies the device id before starting UploadIntentService. Static
 * state in Settings, SlotHolder and UserConfigPrefs is filled in onCreate and read across these
 * steps.
 */
package com.obtabex.roadinventory;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.obtabex.roadinventory.utils.StickyService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import app.dialogs.AboutDialog;
import app.dialogs.AppUtils;
import app.dialogs.EulaAcceptListener;
import app.dialogs.FinishOnCancelListener;
import app.dialogs.FinishOnClickListener;
import app.eventlog.ActivityCancelListener;
import app.eventlog.ActivityInputDialog;
import app.eventlog.CancelOnClickListener;
import app.eventlog.DismissOnClickListener;
import app.eventlog.EventCaptureFragment;
import app.eventlog.EventData;
import app.eventlog.EventFormFragment;
import app.eventlog.FileUploader;
import app.eventlog.LocationLogger;
import app.eventlog.LocationSettingsListener;
import app.eventlog.MoveFilesClickListener;
import app.eventlog.SlotHolder;
import app.eventlog.Settings;
import app.eventlog.StoragePaths;
import app.eventlog.UpdateChecker;
import app.eventlog.UserConfigFragment;
import app.eventlog.UserConfigPrefs;
import app.eventlog.WifiSettingsListener;
import app.eventlog.WirelessSettingsListener;
import app.eventlog.ZipClickListener;

public class RoInMainSwipeTitleActivity extends FragmentActivity {

	/**
	 * Static, so it survives activity recreation within the process; it is set true after the
	 * first check, so onCreate starts UpdateChecker at most once, and it is also saved and
	 * restored through the instance state under "appupdatedone".
	 */
	public static boolean updateChecked = false;
	public SectionsPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	public PagerTitleStrip titleStrip;
	/**
	 * Pager position written in onSaveInstanceState and reapplied in onRestart and
	 * onRestoreInstanceState.
	 */
	public int currentPage = 0;
	/**
	 * True for 2000 ms after a first back press; a second press inside that window exits.
	 */
	public boolean backPressedOnce = false;

	public boolean visible = true;
	/**
	 * Toggled by the start/stop item; it gates distance accumulation and logging in
	 * locationListener and blocks upload and settings while true.
	 */
	public boolean recording = false;

	public LocationManager lm;
	/**
	 * Copy of the latest fix; it stays null until a fix arrives or a recent, accurate last-known
	 * location is found, and start/stop refuses to act while it is null.
	 */
	public Location lastLocation;
	/**
	 * Built by setupSampling; once set, the subtitle shows distance instead of coordinates.
	 */
	public EventData sampling;
	/**
	 * Non-null only between setupSampling and a stop or upload, which close it and set it back to
	 * null.
	 */
	public LocationLogger ocularWriter;
	public ProgressDialog progressDialog;

	// Handler to handle zipping finished messages from ZIP thread
	public final Handler zipFinishedHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean iSucceed = false;
			int listOfFiles_size = 0;
			// Accepts names whose text from the last dot is exactly ".txt": "a.txt" passes,
			// "a.TXT" fails on case, and ".txt" fails because its dot sits at index 0.
			FilenameFilter txtFiles = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean iReturn = false;
					int i = name.lastIndexOf('.');
					if (i > 0) {
						String extension = name.substring(i);
						if (extension.equals(".txt")) {
							iReturn = true;
						}
					}
					return iReturn;
				}
			};
			// 11 marks the data zip finishing; any other code is ignored here.
			if (msg.what == 11) {
				Log.d("RoInMainSwipeTitleActivity", "handleMessage -> ZIP_FINSHED_CODE_DATA");
				File dataDir = new File(StoragePaths.inventoryDir + "/data");
				File listOfTxtFiles[] = dataDir.listFiles(txtFiles);
				// A missing or unreadable data folder lists null: no files, and the count stays 0.
				if (listOfTxtFiles != null)
					listOfFiles_size = listOfTxtFiles.length;
				for (int i = 0; i < listOfFiles_size; i++) {
					// OR-ing makes iSucceed true if at least one delete worked; with 3 files and
					// only one deleted it is still true, so startUpload shows no toast.
					iSucceed |= listOfTxtFiles[i].delete();
				}

				// The upload proceeds even when nothing was deleted; startUpload only adds a toast
				// in that case.
				startUpload(FileUploader.UPLOAD_BIN, iSucceed, listOfFiles_size);
				progressDialog.dismiss();
			}
		}
	};

	public final LocationListener locationListener = new LocationListener() {

		/* On location change it writes the sampling data to the file */
		public void onLocationChanged(Location location) {

			if (location != null) {

				// Copied so that later changes to the passed object do not alter the stored fix.
				lastLocation = new Location(location);

				String iLocLat, iLocLng;

				if (sampling != null) {

					if (recording) {
						// Speed is in m/s and updates are requested about every 1000 ms, so
						// speed/1000 approximates the kilometres covered since the last fix: 20
						// m/s adds 0.02 km.
						sampling.distanceKm += lastLocation.getSpeed() / 1000;
					}

					// Above 100 km one decimal is shown; otherwise the formatTwoDigits pattern
					// applies.
					if (sampling.distanceKm > 100) {
						iLocLat = AppUtils.formatOneDecimal.format(sampling.distanceKm)
								+ " km";
					} else {
						iLocLat = AppUtils.formatTwoDigits.format(sampling.distanceKm)
								+ " km";
					}
					iLocLng = "";

				} else {

					/**
					 * Show coordinates while not recording
					 */
					iLocLat = AppUtils.formatFourDecimals.format(location.getLatitude());
					iLocLng = AppUtils.formatFourDecimals.format(location.getLongitude());
				}

				String iStatus;

				if (sampling != null) {

					iStatus = "Distance: " + iLocLat;

				} else {

					iStatus = "Lat: " + iLocLat + " Lng: " + iLocLng;
				}

				/**
				 * Show GPS status or distance travelled on the action bar
				 */

				showStatus(iStatus);

				if (recording) {

					if (ocularWriter != null) {

						// Multiplying by 3.6 turns m/s into km/h before the Settings.lowSpeed
						// comparison; 5 m/s is 18 km/h, so with a threshold of 20 that fix is
						// skipped and "Low speed!" is shown.
						if (lastLocation.getSpeed() * 3.6f >= Settings.lowSpeed) {

							try {

								// The logger takes the fix from its session, so it must be set
								// before the thread starts.
								ocularWriter.session.location = lastLocation;

								// Start a new file once the current one exceeds 512000 bytes
								if (ocularWriter.writer != null) {

									if (ocularWriter.file.length() > 512000) {
										ocularWriter.close();
										ocularWriter.open();
									}

								} else {

									// First write after setupSampling: there is no writer yet, so
									// the file is opened here.
									ocularWriter.open();
								}

								Log.d(LocationLogger.tag, "Writing ocular data");

								// Each logged fix gets its own thread, all running the same
								// LocationLogger instance.
								Thread ocularThread = new Thread(ocularWriter);
								ocularThread.start();

							} catch (Exception e) {

								Log.d("RoInMainSwipeTitleActivity", "LocationExeption", e);
								Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
							}

						} else {

							showStatus("Low speed!");
						}
					}
				}
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/* Show message when the provider goes online */
		public void onProviderEnabled(String provider) {

			Toast.makeText(getApplicationContext(), provider + " online!",
					Toast.LENGTH_SHORT).show();
		}

		/* Show message when the provider goes offline */
		public void onProviderDisabled(String provider) {

			Toast.makeText(getApplicationContext(), provider + " offline!",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onBackPressed() {
		if (backPressedOnce) {
			super.onBackPressed();
			return;
		}

		backPressedOnce = true;
		Toast.makeText(this, getResources()
				.getString(R.string.action_exit), Toast.LENGTH_SHORT).show();

		// Clears the flag after 2000 ms, so a lone press only shows the exit toast.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				backPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity onCreate executes ...");

		// Device ID is the IMEI, or else the wlan0 MAC address without ':' delimiters
		TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Settings.deviceId = tManager.getDeviceId();
		if (Settings.deviceId == null) {
			// Stays "undefined" if no interface is named wlan0 or enumeration throws; a wlan0
			// interface without a hardware address yields an empty id instead.
			String macAddress = "undefined";
			try {
				List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface nif : all) {
					if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						macAddress = "";
					} else {
						// Each byte becomes two upper-case hex digits plus a colon, and the
						// trailing colon is cut; bytes 0x0A, 0x1B give "0A:1B", which becomes
						// "0A1B" once the colons are stripped.
						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							res1.append(String.format("%02X:",b));
						}
						if (res1.length() > 0) {
							res1.deleteCharAt(res1.length() - 1);
						}
						macAddress = res1.toString();
					}
					break;
				}
			} catch (Exception ex) {
			}
			Settings.deviceId = macAddress.replace(":", "");
		}
		Log.d("RoInMainSwipeTitleActivity", "deviceId: "+ Settings.deviceId);

		// Get app version and device model for upload to server
		Settings.appVersion = AppUtils.getAppVersionName(this);
		Settings.deviceModel = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;

		// Apply settings and preferences
		Settings.applySettings(this);

		/**
		 * Keep the screen on
		 */
		if (Settings.forceScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		/**
		 * Portrait if forced, landscape otherwise
		 */
		if (Settings.forceOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		/**
		 * Set locale from settings
		 */
		AppUtils.setLocale(this, Settings.locale);
		// Window flags, orientation and locale are applied before super.onCreate and
		// setContentView, so the layout is inflated with the chosen locale.
		super.onCreate(savedInstanceState);

		// Disable the ActionBar overflow button when MENU button missing
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clears a private platform flag by reflection so the action bar shows its overflow
			// button; any failure is swallowed and the default behaviour remains.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}

		setContentView(R.layout.activity_main_swipe);

		// Fragments are not created here; the adapter builds them on demand in getItem.
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		titleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);

		final ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(R.string.app_name);

		// On narrow portrait screens show only the GPS status
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& getScreenWidthDp() < 600.0) {

			// Narrow portrait shows only the status and hides the icon; otherwise the activity
			// title precedes it, the same split showStatus uses later.
			actionbar.setSubtitle(R.string.tv_loc_wffix);
			actionbar.setIcon(android.R.color.transparent);

		} else {

			actionbar.setSubtitle(getString(R.string.title_activity_main) + ", " + getString(R.string.tv_loc_wffix));
		}

		// Check for GPS Status on startup
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, a non-cancelable dialog offers the location settings or cancels through
		// ActivityCancelListener.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getResources().getString(R.string.action_GPS_not_ready))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok), new LocationSettingsListener(this))
				.setNegativeButton(getString(R.string.cancel), new ActivityCancelListener(this));
			alert.create().show();
		}

		// Use a recent and accurate last known location as start location
		final String locNetwork = LocationManager.NETWORK_PROVIDER;
		final String locGPS = LocationManager.GPS_PROVIDER;
		// GPS is tried first; the network provider is used only if GPS has no last fix.
		Location location = lm.getLastKnownLocation(locGPS);
		if (null == location)
			location = lm.getLastKnownLocation(locNetwork);

		// If location exists
		if (null != location) {

			// get accuracy in meters and age in ms
			float accuracy = location.getAccuracy();
			Long time = System.currentTimeMillis() - location.getTime();

			// accuracy under 20 m and younger than two minutes
			if (accuracy < 20 && time < (1000 * 60 * 2)) {

				// Re-reads the last fix from the provider that produced it: a fix 90000 ms old
				// with 10 m accuracy is used, while one 150000 ms old is not, since the limit is
				// 120000 ms.
				String latest = location.getProvider();

				Location startLocation = lm.getLastKnownLocation(latest);

				lastLocation = startLocation;
			}
		}

		// request GPS updates every second
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);

		// Create directories and .nomedia
		try {

			/**
			 * Create root directory
			 */
			File roadRoot = new File(StoragePaths.ROAD_ROOT_DIR);
			// Each of the three steps toasts its outcome only when it had to create something; any
			// exception ends the block with a toast of the error.
			if (!roadRoot.exists()) {
				String iMessage;
				if (roadRoot.mkdir()) {
					iMessage = StoragePaths.ROAD_ROOT_DIR + " created";
				} else {
					iMessage = StoragePaths.ROAD_ROOT_DIR + " failed";
				}
				Toast.makeText(this, iMessage, Toast.LENGTH_SHORT).show();
			}

			/**
			 * Create .nomedia file
			 */
			File noMediaFile = new File(StoragePaths.ROAD_ROOT_DIR, ".nomedia");
			if (!noMediaFile.exists()) {
				String iMessage;
				if (noMediaFile.createNewFile()) {
					iMessage = ".nomedia created";
				} else {
					iMessage = ".nomedia failed";
				}
				Toast.makeText(this, iMessage, Toast.LENGTH_SHORT).show();
			}

			/**
			 * Create Inventory sub-directory
			 */
			File inventoryDir = new File(StoragePaths.inventoryDir);
			// Backup data folders are created when the inventory folder already exists or was just
			// made, but not when mkdir fails.
			if (!inventoryDir.exists()) {
				String iMessage;
				if (inventoryDir.mkdir()) {
					iMessage = StoragePaths.inventoryDir + " created";
					Toast.makeText(this, iMessage, Toast.LENGTH_SHORT).show();
					AppUtils.createBackupDataDirs();
				} else {
					iMessage = StoragePaths.inventoryDir + " failed";
					Toast.makeText(this, iMessage, Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d("RoInMainSwipeTitleActivity", StoragePaths.inventoryDir + " already exists");
				AppUtils.createBackupDataDirs();
			}

		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification posted under id 8194 at startup.
		notificationManager.cancel(8194);

        /*******************************************************************
         *           Read category names and labels from resources         *
         *******************************************************************/

        // Put category names in savedValues
        String[] strArray = this.getResources().getStringArray(R.array.category_names);
        // Category names are stored under their array index, starting at 0.
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedValues.put(i, strArray[i]);

        // Put value keys and labels in savedLabels
        int[] intArrayKeysB0 = this.getResources().getIntArray(R.array.zero_average_condition_numbers);
        // Each key array is matched by index with its label array, so it must be at least as long;
        // all categories share savedLabels, so a key repeated across categories keeps the label
        // put last.
        strArray = this.getResources().getStringArray(R.array.zero_average_condition);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB0[i], strArray[i]);

        int[] intArrayKeysB1 = this.getResources().getIntArray(R.array.one_paved_roads_numbers);
        strArray = this.getResources().getStringArray(R.array.one_paved_roads);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB1[i], strArray[i]);

        int[] intArrayKeysB2 = this.getResources().getIntArray(R.array.two_concrete_roads_numbers);
        strArray = this.getResources().getStringArray(R.array.two_concrete_roads);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB2[i], strArray[i]);

        int[] intArrayKeysB3 = this.getResources().getIntArray(R.array.three_earth_roads_numbers);
        strArray = this.getResources().getStringArray(R.array.three_earth_roads);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB3[i], strArray[i]);

        int[] intArrayKeysB4 = this.getResources().getIntArray(R.array.four_gravel_roads_numbers);
        strArray = this.getResources().getStringArray(R.array.four_gravel_roads);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB4[i], strArray[i]);

        int[] intArrayKeysB6 = this.getResources().getIntArray(R.array.six_road_equipment_numbers);
        strArray = this.getResources().getStringArray(R.array.six_road_equipment);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB6[i], strArray[i]);

        int[] intArrayKeysB7 = this.getResources().getIntArray(R.array.seven_road_side_numbers);
        strArray = this.getResources().getStringArray(R.array.seven_road_side);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB7[i], strArray[i]);

        int[] intArrayKeysB8 = this.getResources().getIntArray(R.array.eight_winter_roads_numbers);
        strArray = this.getResources().getStringArray(R.array.eight_winter_roads);
        for (int i=0; i< strArray.length; i++)
            UserConfigPrefs.savedLabels.put(intArrayKeysB8[i], strArray[i]);

		/* Initialize Panel status and corresponding Host classification condition codes */
		SlotHolder.panelA = RoadPanel.INACTIVE;
		// Every panel starts inactive with a VGOOD host code; start/stop refuses to record until
		// at least one panel is ACTIVE, and page 1 receives these values when it is built.
		SlotHolder.hostA = RoadPanelHost.VGOOD;
		SlotHolder.panelB = RoadPanel.INACTIVE;
		SlotHolder.hostB = RoadPanelHost.VGOOD;
		SlotHolder.panelC = RoadPanel.INACTIVE;
		SlotHolder.hostC = RoadPanelHost.VGOOD;
		SlotHolder.panelD = RoadPanel.INACTIVE;
		SlotHolder.hostD = RoadPanelHost.VGOOD;
		SlotHolder.panelE = RoadPanel.INACTIVE;
		SlotHolder.hostE = RoadPanelHost.VGOOD;

		// If eula was not accepted, request user to accept
		SharedPreferences prefs = getSharedPreferences("eula", Context.MODE_PRIVATE);
		// Acceptance is read from the private "eula" preferences under "eula.accepted"; the accept
		// listener receives these same preferences.
		boolean eulaAccepted = prefs.getBoolean("eula.accepted", false);
		if (!eulaAccepted) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.eula_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(prefs, this));
			builder.setNegativeButton(R.string.eula_refuse, new FinishOnClickListener(this));
			builder.setOnCancelListener(new FinishOnCancelListener(this));

			/* Read message text from EULA.txt file, empty if reading fails */
			StringBuilder buf = new StringBuilder();
			CharSequence message = "";
			InputStream text_source;
			BufferedReader in = null;
			try {
				text_source = getAssets().open("EULA.txt");
				in = new BufferedReader(new InputStreamReader(text_source));
				String str;
				while ((str = in.readLine()) != null) {
					buf.append(str).append('\n');
				}
				// message is set only after the whole asset is read, so an IOException leaves it
				// empty and the dialog shows no text.
				message = buf;
				in.close();
			} catch (IOException e) {
				/* Ignore */
			} finally {
				/* Close the stream */
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			builder.setMessage(message);

			builder.create().show();
		}

		// The update check waits for EULA acceptance and a network, and runs once per process
		// because updateChecked is static and restored from saved state.
		if (eulaAccepted == true && AppUtils.isNetworkConnected(this)) {

			if (updateChecked == false) {

				Log.d("RoInMainSwipeTitleActivity", "Main onCreate()>CheckForAppUpdate!");
				new UpdateChecker(this);

				updateChecked = true;
			}
		}

		// StickyService is started on each onCreate.
		Intent sticky = new Intent(this, StickyService.class);
		this.startService(sticky);
	}

	@Override
	public void onDestroy() {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity onDestroy executes ...");

		// Clean /tmp before destroying application
		String iWorkingDirName = StoragePaths.inventoryDir + "/tmp";
		// Clears the tmp folder; any exception, including one from listing it, is logged and
		// teardown continues.
		try {
			File dir = new File(iWorkingDirName);

			File[] fileList = dir.listFiles();
			Log.d("RoInMainSwipeTitleActivity", "listOfFiles.length: "
					+ String.valueOf(fileList.length));
			// Delete the Working Directory contents
			int actual_num_deleted = 0;
            float actual_file_size, actual_total_size = (float) 0.00;
			File file;
			for (int i = 0; i < fileList.length; i++) {
				file = fileList[i];
				// Size is read before the delete and added only for successful deletes: three 512
				// kB files give 1536 kB, reported as 1.5 MB freed.
				actual_file_size = file.length() / 1024.0F;
				Log.d("RoInMainSwipeTitleActivity", "deleteting " + file.toString());
				Log.d("RoInMainSwipeTitleActivity", "FileSize: " + String.valueOf(actual_file_size) + " kB");
				if (file.delete()) {
					actual_num_deleted += 1;
					actual_total_size += actual_file_size;
				}
			}
			String iMessage;
			if (actual_num_deleted > 0) {
				iMessage = String.valueOf(actual_num_deleted) + " files deleted, "
						+ AppUtils.formatLargeTwoDecimals
								.format(actual_total_size / (float) 1024.00)
						+ " MB space freed!";
			} else {
				iMessage = "No " + iWorkingDirName + " files to erase!";
			}
			// The summary is only logged, since the activity is going away.
			Log.d("RoInMainSwipeTitleActivity", iMessage);
		} catch (Exception e) {
			Log.e("RoInMainSwipeTitleActivity", e.toString());
		}

		// Stops GPS updates so the listener does not outlive the activity.
		if (lm != null)
			lm.removeUpdates(locationListener);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the ongoing notification that onResume posts under the same id.
		notificationManager.cancel(8193);

        ViewPager tmpPager = (ViewPager) findViewById(R.id.pager);
        // instantiateItem returns the fragment at position 1 (page 2, EventFormFragment), creating
        // it if needed, so its spinners can be reset and their state saved.
        EventFormFragment spinnersObj = (EventFormFragment) ((FragmentPagerAdapter) tmpPager.getAdapter())
                .instantiateItem(tmpPager, 1);

        spinnersObj.resetSpinners(); // Reset all spinners
        if (!spinnersObj.saveSpinnerState(RoInMainSwipeTitleActivity.this)) {
            Toast.makeText(this, "Failed to write state!",
                    Toast.LENGTH_SHORT).show();
        }

		super.onDestroy();
	}

	/**
	 * Handle action bar items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final ActionBar actionbar = getActionBar();

		/* Handle item selection */
		switch (item.getItemId()) {

		case R.id.menu_action_startstop:

			// Checks run in the order email, location, then panels; each failure returns without
			// toggling recording.
			if (!isEmailValid()) {

				AppUtils.showMessageDialog(RoInMainSwipeTitleActivity.this,getResources().getString(R.string.action_email_not_valid));
				return true;
			}

			if (lastLocation == null) {

				Toast.makeText(this, getResources().getString(R.string.action_GPS_not_ready),
						Toast.LENGTH_SHORT).show();
				return true;
			}
			
			if (!recording) {

                if ((SlotHolder.panelA != RoadPanel.ACTIVE) &&
                        (SlotHolder.panelB != RoadPanel.ACTIVE) &&
                        (SlotHolder.panelC != RoadPanel.ACTIVE) &&
                        (SlotHolder.panelD != RoadPanel.ACTIVE) &&
                        (SlotHolder.panelE != RoadPanel.ACTIVE) ) {
					AppUtils.showMessageDialog(
							RoInMainSwipeTitleActivity.this, 
							getResources().getString(
									R.string.action_no_parameter_active));

					return true;
				}

				// The dialog receives this activity; the title turns red right away, without
				// waiting for the dialog to be answered.
				new ActivityInputDialog(
						this, 
						this, 
						R.string.app_name,
						R.string.enter_comment).show();
				
				actionbar.setTitle(Html.fromHtml("<b>"
						+ "<font color='red'>"
						+ getString(R.string.action_recording)
						+ "</font>" + "</b>"));

				// Narrow portrait leaves the logo unchanged, matching the hidden icon set in
				// onCreate.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
						&& getScreenWidthDp() < 600.0) {

				} else {

					Drawable iRecording = getResources().getDrawable(R.drawable.ic_recording);
					actionbar.setLogo(iRecording);
				}
			} else {

				Log.d("RoInMainSwipeTitleActivity", "MainActivity stopSampling() executes ...");
				
				// Closing and nulling the logger stops locationListener from writing; sampling
				// stays set, so the subtitle keeps showing distance.
				if(ocularWriter != null) {
					ocularWriter.close();
					ocularWriter = null;
					titleStrip.setBackgroundColor(Color.parseColor("#33b5e5"));
				}
				
				actionbar.setTitle(R.string.app_name);

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
						&& getScreenWidthDp() < 600.0) {

				} else {

					Drawable iRecording = getResources().getDrawable(R.drawable.ic_launcher);
					actionbar.setLogo(iRecording);
				}
			}

			// Reached from both branches, so a start that showed the dialog sets true and a stop
			// sets false.
			recording = !recording;
			return true;

		case R.id.menu_action_upload:

			if (!recording) {

				if (AppUtils.isNetworkConnected(this)) {

					// Closes any open logger so its file is complete before data is zipped or
					// media moved.
					if (ocularWriter != null) {
						ocularWriter.close();
						ocularWriter = null;
					}

					AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name))
										.setIcon(R.drawable.ic_launcher).create();
					
					dialog.setMessage(getResources().getString(R.string.dialog_upload));
					// Data goes to ZipClickListener, media to MoveFilesClickListener, and the
					// neutral button dismisses.
					dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.data), new ZipClickListener(this));
					dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.media), new MoveFilesClickListener(this));
					dialog.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.cancel), new DismissOnClickListener(this)); 
					
					dialog.show();

				} else {

					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					// Without a network, offers the Wi-Fi or wireless settings instead.
					alert.setMessage(getResources().getString(R.string.action_data_not_available)).setCancelable(false)
						.setPositiveButton("Wi-Fi", new WifiSettingsListener(this))
						.setNeutralButton("Wireless", new WirelessSettingsListener(this))
						.setNegativeButton(getResources().getString(R.string.cancel), new CancelOnClickListener(this))
						.setTitle(getResources().getString(R.string.app_name)).setIcon(R.drawable.ic_launcher);

					alert.create().show();
				}
			} else {

				Toast.makeText(this, getResources().getString(R.string.action_recording),
								Toast.LENGTH_SHORT).show();
			}

			return true;

		case R.id.menu_action_about:

			AboutDialog aboutDialog = new AboutDialog(this);
			aboutDialog.setTitle(getResources().getString(R.string.app_name) + "  v"
										+ AppUtils.getAppVersionName(this));

			aboutDialog.show();
			return true;

		case R.id.menu_action_settings:

			if (!recording) {

				Intent i = new Intent(this, SettingsActivity.class);

				// putting some temp String values
				i.putExtra("SETTINGS_NAME_1", "param to settings");

				// Request code 19 is the one onActivityResult handles.
				startActivityForResult(i, 19);

			} else {

				Toast.makeText(this, getResources().getString(R.string.action_recording),
								Toast.LENGTH_SHORT).show();
			}

			return true;

		case R.id.menu_action_exit:

			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity onResume executes ...");
		super.onResume();

		/* Put the notification to prevent accidental killing of the task */
		Notification.Builder nb = new Notification.Builder(this)
									.setSmallIcon(R.drawable.icon_s)
									.setLargeIcon(BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher))
									.setContentTitle(getResources().getString(R.string.app_name))
									.setContentText(getResources().getString(R.string.persistent_notification))
									.setOngoing(true).setAutoCancel(false);

		/* Reopen this activity on click of the notification */
		Intent intent1 = new Intent(this, RoInMainSwipeTitleActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// SINGLE_TOP lets a tap bring back a running instance that is on top instead of stacking
		// another; FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0.
		PendingIntent intent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		nb.setContentIntent(intent);

		/* Notify on Notification Manager */
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posted on every resume; notify replaces the earlier notification with the same id, and
		// onDestroy cancels it.
		notificationManager.notify(8193, nb.build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.asm_main, menu);
		return true;
	}

	@Override
	public void onPause() {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity onPause executes ...");
		super.onPause();
	}

	@Override
	public void onRestart() {

		super.onRestart();
		Log.d("RoInMainSwipeTitleActivity", "MainActivity onRestart executes ...");

		// Reattaches the adapter and returns to the saved page when the activity comes back from
		// being stopped.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		Log.d("RoInMainSwipeTitleActivity", "MainActivity onRestoreInstanceState executes ...");
		// Restores the update flag and page written in onSaveInstanceState.
		updateChecked = savedInstanceState.getBoolean("appupdatedone");
		currentPage = savedInstanceState.getInt("viewpagerpos");
		Log.d("RoInMainSwipeTitleActivity", "viewpagerpos " + currentPage);
		viewPager.setCurrentItem(currentPage);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity onSaveInstanceState executes ...");
		savedInstanceState.putBoolean("visible", visible);
		// Reads the live pager position so the saved page is current.
		currentPage = viewPager.getCurrentItem();
		savedInstanceState.putInt("viewpagerpos", currentPage);
		Log.d("RoInMainSwipeTitleActivity", "viewpagerpos " + currentPage);
		savedInstanceState.putBoolean("appupdatedone", updateChecked);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
		Log.d("RoInMainSwipeTitleActivity", "MainActivity onStart executes ...");
	}

	@Override
	public void onStop() {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity onStop executes ...");
		super.onStop();
	}

	/**
	 * Verifies the device with the server and then starts the upload service.
	 */
	public class UploadTask extends AsyncTask<Object, Integer, Object> {

		public int uploadType;
		public ProgressDialog pDialog;

		@Override
		public Object doInBackground(Object... params) {
			InputStream is = null;
			// 3 is the default and remains when there is no active network or the request throws;
			// 0 means verified, 1 an OK reply with no "true" line, and 2 any status other than
			// 200.
			int verifyError = 3;

			/* Params uploadType = params[0] */
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			// params[0] must be an Integer; startUpload passes the upload type.
			uploadType = (Integer) params[0];
			if (networkInfo != null && networkInfo.isConnected()) {

				try {
					// The device id resolved in onCreate is sent as the query value.
					String urlServer = "https://api.example/home/verify/?imei="
												+ Settings.deviceId;
					URL url = new URL(urlServer);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// Only a 5000 ms connect timeout is set; reading the reply has no timeout
					// here.
					urlConnection.setConnectTimeout(5000); 
					urlConnection.connect();
					int iResponse = urlConnection.getResponseCode();
					if (iResponse == HttpURLConnection.HTTP_OK) {
						is = urlConnection.getInputStream();
						if (readVerification(RoInMainSwipeTitleActivity.this, is)) {
							verifyError = 0;
						} else {
							verifyError = 1;
						}
					} else {
						verifyError = 2;
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return verifyError;
		}

		@Override
		public void onPostExecute(Object result) {
			
			// The dialog from onPreExecute is dismissed before the result is acted on.
			pDialog.dismiss();

			Integer iExecuteResult = (Integer) result;

			// Only 0 starts UploadIntentService, passing the type under "ultype"; every other code
			// shows a matching error dialog.
			if (iExecuteResult == 0) {

				Intent i = new Intent(
						RoInMainSwipeTitleActivity.this,
						UploadIntentService.class);

				i.putExtra( "ultype", uploadType);

				startService(i);
				
			} else if (iExecuteResult == 1) {

				AppUtils.showMessageDialog(
						RoInMainSwipeTitleActivity.this, getResources()
								.getString(R.string.upload_connection_deviceid_failed));

			} else if (iExecuteResult == 2) {

				AppUtils.showMessageDialog(
						RoInMainSwipeTitleActivity.this, getResources()
								.getString(R.string.upload_connection_server_error));

			} else {

				AppUtils.showMessageDialog(
						RoInMainSwipeTitleActivity.this, getResources()
								.getString(R.string.upload_connection_failed));
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground; it is cancelable, so the user can
			// dismiss it while the check continues.
			pDialog = new ProgressDialog(RoInMainSwipeTitleActivity.this);
			pDialog.setTitle("Checking Network");
			pDialog.setMessage("Loading..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}
	}

	public boolean isEmailValid() {
		boolean isEmail = false;

		/* 1. The default e-mail is not valid */
		if ( Settings.ueid.equals("user@domain.com") ) {
			return isEmail;
		}

		/* 2. [a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+ */
		isEmail = Settings.ueid.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+");

		/* 3. + [1 or many characters] */
		if ((Settings.ueid.length() > 0) && (isEmail)) {
			return true;
		}

		/* 4. [a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+ */
		isEmail = Settings.ueid.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+");

		/* 5. + [1 or many characters] */
		if ((Settings.ueid.length() > 0) && (isEmail)) {
			return true;
		}

		/* 6. Default */
		return isEmail;
	}

	/**
	 * @return the screen width in dp
	 */
	public float getScreenWidthDp() {

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		// A width of 1080 px at density 3.0 gives 360 dp, below 600, so the narrow-portrait layout
		// applies.
		float dpWidth = outMetrics.widthPixels / density;

		return dpWidth;
	}

	/**
	 * Fragment with just a TextView showing its page number
	 */
	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					72);
			// Shows the page number stored under "view_number".
			tv.setText(Integer.toString(getArguments().getInt("view_number")));
			return tv;
		}
	}

	/**
	 * Pager adapter that returns a fragment for each of the pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;
			Bundle args;
			// Pages are 1-based, so position 0 is page 1.
			int page = position + 1;

			Log.d("RoInMainSwipeTitleActivity", "MainActivity SectionsPagerAdapter()>getItem() " + page);
			args = new Bundle();
			args.putInt("view_number", page);

			switch (page) {
			case 1:
				fragment = new UserConfigFragment();
				// Page 1 gets a snapshot of the five panel states and host codes taken when it is
				// created; later SlotHolder changes are not in these arrays.
				args.putParcelableArray("view_status", new RoadPanel[]{SlotHolder.panelA, SlotHolder.panelB, SlotHolder.panelC, SlotHolder.panelD, SlotHolder.panelE});
				args.putParcelableArray("view_classification", new RoadPanelHost[]{SlotHolder.hostA, SlotHolder.hostB, SlotHolder.hostC, SlotHolder.hostD, SlotHolder.hostE});
				break;
			case 2:
				fragment = new EventFormFragment();
				// The other pages carry null arrays under the same keys.
				args.putParcelableArray("view_status", null);
				args.putParcelableArray("view_classification", null);
				break;
			case 3:
				fragment = new EventCaptureFragment();
				args.putParcelableArray("view_status", null);
				args.putParcelableArray("view_classification", null);
				break;
			default:
				// With getCount at 3 the pager asks only for pages 1 to 3, so this branch is not
				// reached through it.
				fragment = new PlaceholderFragment();
				break;
			}

			// Fragment has a bundle attached
			fragment.setArguments(args);
			return fragment;

		}

		@Override
		public int getCount() {

			// Total number of
			// fragments/views/tabs
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int page) {

			switch (page) {
			// Titles use the 0-based position, matching getItem; case 3 lies beyond getCount.
			case 0:
				return getString(R.string.title_view1).toUpperCase();

			case 1:
				return getString(R.string.title_view2).toUpperCase();

			case 2:
				return getString(R.string.title_view3).toUpperCase();

			case 3:
				return getString(R.string.title_view4).toUpperCase();

			}

			return null;
		}

	}

	/**
	 * Show the status in the action bar subtitle
	 *
	 * @param status
	 */
	public void showStatus(String status) {

		final ActionBar actionbar = getActionBar();

		// Same narrow-portrait test as in onCreate, so the subtitle keeps one layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& getScreenWidthDp() < 600.0)
			actionbar.setSubtitle(status);
		else {
			actionbar.setSubtitle(getString(R.string.title_activity_main) + ", " + status);
		}
	}

	public static boolean readVerification(RoInMainSwipeTitleActivity mainActivity, InputStream stream) {

		BufferedReader reader = null;
		boolean isVerified = false;

		try {

			reader = new BufferedReader(new InputStreamReader(stream));

			String line;
			// Every line is read and logged; any line exactly "true" verifies, even if other lines
			// follow, and a read error leaves the result false.
			while ((line = reader.readLine()) != null) {

				Log.d("RoInMainSwipeTitleActivity", "MainActivity readStream(): " + line);

				if (line.equals("true")) {
					isVerified = true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();

		} finally {

			try {

				if (reader != null) {
					reader.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isVerified;
	}

	/**
	 * uploadType is 11 for data, anything else for media. A toast appears only when
	 * nothing was deleted or moved. The upload task still runs in every case.
	 */
	public final void startUpload(int uploadType, boolean iSucceed, int iFilesCount) {
		String iMessage;

        Log.d("RoInMainSwipeTitleActivity", "startUpload type: " + uploadType);
        // Toast choice: no files with the data type gives the no-data message, while files present
        // but none deleted gives the zipping-failed message.
        if (!iSucceed) {
            if (iFilesCount == 0) {
                if (uploadType == FileUploader.UPLOAD_BIN) {
                    iMessage = getResources()
                            .getString(R.string.upload_no_data_files);
                } else {
                    iMessage = getResources()
                            .getString(R.string.upload_no_media_files);
                }
            } else {
                if (uploadType == FileUploader.UPLOAD_BIN) {
                    iMessage = getResources()
                            .getString(R.string.upload_zipping_failed);
                } else {
                    iMessage = getResources()
                            .getString(R.string.upload_moving_failed);
                }
            }

            Toast.makeText(getApplicationContext(), iMessage,
                    Toast.LENGTH_SHORT).show();
        }

		// The verification and upload task runs whether or not a toast was shown.
		new UploadTask().execute(uploadType);
	}

	/**
	 * Starts a new sampling session with the given comment
	 */
	public static void setupSampling(RoInMainSwipeTitleActivity activity, String comment) {

		Log.d("RoInMainSwipeTitleActivity", "MainActivity setOcularValues() executes ...");
		activity.sampling = null;
		activity.sampling = new EventData();
		activity.sampling.userId = comment;
		// Copies lastLocation, which the start/stop item has already checked for null.
		activity.sampling.location = new Location(activity.lastLocation);
		activity.sampling.distanceKm = 0.0f;
		activity.sampling.label = activity.sampling.note = "";

		/**
		 * Load the configured values, zero-padded to three digits
		 */
		Log.d("RoInMainSwipeTitleActivity", "MainActivity initSampling() executes ...");
        SharedPreferences prefs = activity.getSharedPreferences(UserConfigPrefs.prefsName, Context.MODE_PRIVATE);
        // Reads keys "1" to "5" and zero-pads numbers to three digits: "7" becomes "007", "42"
        // becomes "042", "123" and empty values stay as they are.
        for (int i = 1; i <= 5; i++) {
            String num = "";
            try {
                num = prefs.getString(String.valueOf(i), "");
                if (!num.isEmpty()) {
                    if (Integer.parseInt(num) < 10 ) {
                        num = "00"+num;
                    } else if (Integer.parseInt(num) < 100) {
                        num = "0"+num;
                    }
                }
                // Stored at index i-1, so key "1" fills slot 0; a JSONException stops the
                // remaining slots from being filled.
                UserConfigPrefs.configJson.put(i-1, num);
            } catch (JSONException e) {
                System.err.println(e.toString() + " : " + e.getMessage());
                e.printStackTrace();
                break;
            }
        }
		// Creating the logger here is what enables writing in locationListener; the red strip
		// marks recording and is reset on stop.
		activity.ocularWriter = new LocationLogger(activity.sampling);
		activity.titleStrip.setBackgroundColor(Color.RED);
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode,
			Intent iData) {

		if (iRequestCode == 19
				&& iResultCode == Activity.RESULT_OK) {

			// Gives 0 if the extra is missing, which matches none of the handled results.
			int iResult = iData.getIntExtra("result", 0);

			if (iResult == 11) {

				Settings.applySettings(this);

			} else if (iResult == 12) {

				// Result 12 applies the settings and reopens SettingsActivity with the same
				// request code, so its next result also arrives here.
				Settings.applySettings(this);

				Intent i = new Intent(getApplicationContext(),
						SettingsActivity.class);

				startActivityForResult(i, 19);

			} else if (iResult == 13) {

				Log.d("RoInMainSwipeTitleActivity", "SETTINGS_THEME_CHANGED iResult: "+ iResult);
				// Result 13 recreates the activity so onCreate applies the settings again, while
				// 11 only applies them in place.
				recreate();
			}

			Log.d("RoInMainSwipeTitleActivity", "settings updated: " + iResult);
		}

		// super runs in every case, so FragmentActivity can still dispatch results meant for its
		// fragments.
		super.onActivityResult(iRequestCode, iResultCode, iData);
	}
}
