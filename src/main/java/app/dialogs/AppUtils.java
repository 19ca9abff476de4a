/*
 * Static helpers used across the app: number formats fixed to one locale, timestamp formats, a
 * one-button message dialog, creation of the working folders under StoragePaths.inventoryDir, and
 * lookups of app version, network state and UI language. createBackupDataDirs depends on
 * ensureDirectory, which builds each path by appending its argument to inventoryDir.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import app.eventlog.StoragePaths;

import com.obtabex.roadinventory.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppUtils {
/**
 * US symbols make the decimal separator a period whatever the device locale. The patterns drop
 * trailing zeros, and # limits only the fraction digits, so formatTwoDigits prints 3.10 as "3.1"
 * and 123.456 as "123.46".
 */
public static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
public static DecimalFormat formatTwoDigits = new DecimalFormat("##.##", symbols);
public static DecimalFormat formatOneDecimal = new DecimalFormat("###.#", symbols);
public static DecimalFormat formatFourDecimals = new DecimalFormat("##.####", symbols);
public static DecimalFormat formatSixDecimals = new DecimalFormat("##.######", symbols);
public static DecimalFormat formatLargeTwoDecimals = new DecimalFormat("####.##", symbols);
/**
 * Gives 14 digits, year first and no separators, so these strings sort in time order.
 */
public static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

public static void showMessageDialog(Context context, String message)
{
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    AlertDialog dialog;
    
    builder.setMessage(message)
           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface dialog, int id)
               {
                   dialog.dismiss();
               }
        })
        .setTitle(context.getResources().getString(R.string.app_name))
        .setIcon(R.drawable.ic_launcher);

    dialog = builder.create();
    dialog.show();
}

/**
 * Uses mkdir, which makes only the last folder of the path, so inventoryDir itself must already
 * exist. dirname is appended as it is and needs its own leading slash, as in "/backup". Returns
 * true when the folder already exists or was just made.
 */
public static boolean ensureDirectory(String dirname)
{
    String path;
	File dir = new File(StoragePaths.inventoryDir + dirname);
    
    if (!dir.exists())
    {
    	if (!dir.mkdir())
    	{
    		path = StoragePaths.inventoryDir + dirname + " failed";
    		Log.d("AppUtils", path);
    		return false;
    	}
    	else
    	{
    		path = StoragePaths.inventoryDir + dirname + " created";
    		Log.d("AppUtils", path);
    	}
    }
    else
    {
		path = StoragePaths.inventoryDir + dirname + " exists";
		Log.d("AppUtils", path);
    }

    return true;
}

/**
 * Stops at the first folder that can't be made, so the later ones aren't tried, and each failure
 * throws the same message.
 */
public static void createBackupDataDirs() throws Exception
{
	if (!ensureDirectory("/backup"))
		throw new Exception("createBackupDataDir failed!");
	if (!ensureDirectory("/data"))
		throw new Exception("createBackupDataDir failed!");
	if (!ensureDirectory("/img"))
		throw new Exception("createBackupDataDir failed!");
	if (!ensureDirectory("/tmp"))
		throw new Exception("createBackupDataDir failed!");
	
	Log.d("AppUtils", "createBackupDataDirectories success!");
}

/**
 * Returns the empty string when the package lookup throws.
 */
public static String getAppVersionName(Context context)
{
	String version = "";
	
	try
	{
	    PackageInfo packageInfo = context.getPackageManager()
	      .getPackageInfo(context.getPackageName(), 0);
	    version = packageInfo.versionName;
	}
	catch (PackageManager.NameNotFoundException e)
	{
		Log.d("AppUtils", "Package name not found", e);
	}

    return version;
}

@SuppressWarnings("deprecation")
public static boolean isNetworkConnected(Context context)
{
	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
	
	return isConnected;
}

/**
 * An empty lang falls back to the system language, so passing "" follows the device setting. The
 * configuration of this context's resources is changed in place, and a null lang throws at
 * isEmpty.
 */
public static void setLocale(Context context, String lang)
{
	Log.d("AppUtils", "setLocale: " + lang);

	if (lang.isEmpty()) {
		Configuration systemConfig = Resources.getSystem().getConfiguration();
		String lc = systemConfig.locale.getLanguage();
		lang = lc;
	}

	Locale locale = new Locale(lang);

	Resources resources = context.getResources();
	DisplayMetrics displayMetrics = resources.getDisplayMetrics();

	Configuration configuration = resources.getConfiguration();
	configuration.locale = locale;

	resources.updateConfiguration(configuration, displayMetrics);
}
}
