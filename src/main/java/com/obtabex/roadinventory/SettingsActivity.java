/*
 * Hosts the app's preference screens as headers loaded from XML, always in multi-pane layout, with
 * only SettingsFragment accepted as a fragment. While the activity is resumed, a preference
 * listener records in the static resultCode whether theme or locale changed (13) or some other
 * setting did (11). Leaving through the up button or the back key hands that code to the caller
 * through finishWithResult. The action bar menu also opens a numeric pin dialog for admin login
 * and a confirmation dialog that resets the settings, each handled by a listener class given this
 * activity.
 */
package com.obtabex.roadinventory;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.List;

import app.dialogs.AppUtils;
import app.eventlog.DismissDialogListener;
import app.eventlog.PinDialogClickListener;
import app.eventlog.ResetPreferencesListener;
import app.eventlog.Settings;

/**
 * Activity controlling the settings 
 */
public class SettingsActivity extends PreferenceActivity {
	public SharedPreferences prefs;
	/**
	 * Static, so the value is shared by every instance and outlives a finished activity;
	 * RESULT_CANCELED (0) means no change was seen.
	 */
	public static int resultCode = RESULT_CANCELED;

	// the listener
	public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d("SettingsActivity", "onCreate");
		
        //	check if instance state exists
        if (savedInstanceState != null) {
            savedInstanceState.getString("SETTINGS_NAME_1");
        }else{
    		//	otherwise read the extras of the starting intent
    		Bundle extras = getIntent().getExtras();
    		if (extras != null) {
    			extras.getString("SETTINGS_NAME_1");
    		}			
		}

        // The default preferences serve both the debug dump below and the change listener
        // registered in onResume.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        Log.d("SettingsActivity",prefs.getAll().toString());
        
        // setTheme must run before any views are inflated for the style to apply to this screen.
        setTheme(Settings.lightTheme ? R.style.CustomThemeLight : R.style.CustomThemeDark);
        AppUtils.setLocale(this, Settings.locale);  
        

        // Theme and locale are set before the parent onCreate() is called.
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();

        // Makes the app icon an up button, which onOptionsItemSelected handles as
        // android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true); // show home as up

        actionBar.setTitle(R.string.app_name);
        actionBar.setSubtitle(R.string.title_activity_settings);         

        // Set the listener
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        	@Override
        	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        		Log.d("SettingsActivity","SettingsActivity changed: "+key);
        		// the result code is kept once it is 13
        		if(resultCode != 13)
        		
        		//  theme or locale changes give result code 13, any other change 11
                if (key.equals("light_theme") || key.equals("my_locale")) {
                	resultCode = 13;
                }else{
                	resultCode = 11;
                }
        	}
		};	

	}
	
	
	@Override
	public boolean isValidFragment(String fragmentName) {
		// PreferenceActivity checks fragment names from headers or intents here, so any name other
		// than SettingsFragment is rejected.
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	
	@Override
    public boolean onIsMultiPane() {
        // Returning true shows the headers and the selected fragment side by side regardless of
        // screen size.
        return true;
    }
	
	@Override
	public void onBuildHeaders(List<Header> target) {
    	loadHeadersFromResource(R.xml.preference_headers, target);
    }

	
	@Override
	public void onStart(){
		super.onStart();
		Log.d("SettingsActivity","SettingsActivity onStart executes ...");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("SettingsActivity","SettingsActivity onRestart executes ...");
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){  
		//  always call the superclass first
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("SettingsActivity","SettingsActivity onRestoreInstanceState executes ...");          
	}
	
	@Override
	public void onPause(){
		Log.d("SettingsActivity","SettingsActivity onPause executes ...");
		// Unregistered before super.onPause and re-registered after super.onResume, so only
		// changes made while the screen is in front affect resultCode.
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		// always call at the end				
		super.onPause();
	}
	
	@Override
	public void onResume(){
		Log.d("SettingsActivity","SettingsActivity onResume executes ...");
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);				
	}	

	@Override
	public void onSaveInstanceState(Bundle outState){
		Log.d("SettingsActivity","SettingsActivity onSaveInstanceState executes ...");
		// 	always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}	

	@Override
	public void onStop(){
		Log.d("SettingsActivity","SettingsActivity onStop executes ...");
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		Log.d("SettingsActivity","SettingsActivity onDestroy executes ...");
		super.onDestroy();
	}	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.asm_preferences, menu);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle clicks on the actionbar icons
		switch (item.getItemId()) {
		// app icon in action bar clicked; go home (as up)
		case android.R.id.home:
			// Up and back both end here, so either way the caller gets the collected code.
			finishWithResult(resultCode);
			return true;
		case R.id.menu_actionbar_admin:
			final AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.dialog_info))
				.setMessage("Enter pin code for admin login:")
				.setIcon(R.drawable.ic_launcher)
				.create();
			// The field takes numbers only and masks them like a password; it is passed, together
			// with this activity, to PinDialogClickListener for the OK button.
			final EditText et = new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			dlg.setView(et);
			dlg.setButton(AlertDialog.BUTTON_POSITIVE,
					  getResources().getString(R.string.ok),
					  new PinDialogClickListener(this, et));
			dlg.show();
			return true;
		case R.id.menu_actionbar_reset:
			AlertDialog dlgReset = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.dialog_info))
				.setIcon(R.drawable.ic_launcher)
				.create();
			dlgReset.setMessage("Reset the settings to default?");
			// Only OK goes to ResetPreferencesListener; Cancel is handled by
			// DismissDialogListener.
			dlgReset.setButton(AlertDialog.BUTTON_POSITIVE,
					getResources().getString(R.string.ok), new ResetPreferencesListener(this));
			dlgReset.setButton(AlertDialog.BUTTON_NEGATIVE,
					getResources().getString(R.string.cancel), new DismissDialogListener(this));
			dlgReset.show();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("SettingsActivity","onKeyUp fired code: "+keyCode);
		// Back is consumed here and finishes with the collected code rather than going through the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(resultCode);
			return true;
		}      
		return super.onKeyUp(keyCode, event);
	}	

    /**
     * The activity result is always RESULT_OK; the caller reads the actual code, 0, 11 or 13, from
     * the "result" extra.
     */
    public final void finishWithResult(int code) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", code);
		setResult(RESULT_OK, returnIntent);       
		finish();
	}

}
