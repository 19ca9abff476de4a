/*
 * Holds app-wide settings as static fields that the logging and zipping classes read directly.
 * applySettings loads them from the default shared preferences, using resource strings both as
 * keys and as defaults, then applies the chosen theme to the context. appVersion, deviceId and
 * deviceModel are not set here. Until applySettings runs, the other fields hold Java defaults.
 */
package app.eventlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obtabex.roadinventory.R;

@SuppressWarnings("WeakerAccess")
public class Settings
{


    public static String appVersion;
    public static String ueid;
    public static String deviceId;
    public static String deviceModel;
    public static String serverUrl;
    public static float lowSpeed;
    public static String locale;
    public static boolean leftHand;
    public static boolean lightTheme;
    public static boolean developerMode;
    public static boolean useEncryption;
    public static boolean emailEvent;
    public static String emailEventToUris;
    public static String emailEventCcUris;
    public static boolean forceOrientation;
    public static boolean forceScreenOn;

    public static void applySettings(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        // Boolean defaults are stored as resource strings; Boolean.valueOf gives true only for
        // "true" in any letter case, and false for anything else.
        lightTheme = sharedPreferences.getBoolean(resources.getString(R.string.pref_light_theme), Boolean.valueOf(resources.getString(R.string.pref_light_theme_default)));
        leftHand = sharedPreferences.getBoolean(resources.getString(R.string.pref_left_hand), Boolean.valueOf(resources.getString(R.string.pref_left_hand_default)));
        locale = sharedPreferences.getString(resources.getString(R.string.pref_locale), resources.getString(R.string.pref_locale_default));

        forceOrientation = sharedPreferences.getBoolean(resources.getString(R.string.pref_forceorientation), Boolean.valueOf(resources.getString(R.string.pref_forceorientation_default)));
        forceScreenOn = sharedPreferences.getBoolean(resources.getString(R.string.pref_forcescreenon), Boolean.valueOf(resources.getString(R.string.pref_forcescreenon_default)));

        serverUrl = sharedPreferences.getString(resources.getString(R.string.pref_http_server_url), resources.getString(R.string.pref_http_server_url_default));
        ueid = sharedPreferences.getString(resources.getString(R.string.pref_ueid), resources.getString(R.string.pref_ueid_default));
        // The threshold is stored as text; Float.valueOf throws NumberFormatException if the
        // stored or default value is not a number, and nothing here catches it.
        lowSpeed = Float.valueOf(sharedPreferences.getString(resources.getString(R.string.pref_low_speed), resources.getString(R.string.pref_low_speed_default)));
        developerMode = sharedPreferences.getBoolean(resources.getString(R.string.pref_admin_developer_mode), Boolean.valueOf(resources.getString(R.string.pref_admin_developer_mode_default)));
        useEncryption = sharedPreferences.getBoolean(resources.getString(R.string.pref_use_encryption), Boolean.valueOf(resources.getString(R.string.pref_use_encryption_default)));
        emailEvent = sharedPreferences.getBoolean(resources.getString(R.string.pref_email_event), Boolean.valueOf(resources.getString(R.string.pref_email_event_default)));
        emailEventToUris = sharedPreferences.getString(resources.getString(R.string.pref_email_event_to_uris), resources.getString(R.string.pref_email_event_to_uris_default));
        emailEventCcUris = sharedPreferences.getString(resources.getString(R.string.pref_email_event_cc_uris), resources.getString(R.string.pref_email_event_cc_uris_default));

        // The theme takes effect only for views inflated after this call.
        context.setTheme(lightTheme ? R.style.CustomThemeLight : R.style.CustomThemeDark);
        Log.d("Settings", "MainActivity > applySettings() " + sharedPreferences.getAll());
    }

}
