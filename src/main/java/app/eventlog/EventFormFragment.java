package app.eventlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialogs.AppUtils;

import com.obtabex.roadinventory.MediaPickActivity;
import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Form for creating, filling in and saving one event; spinner indexes follow the order category,
 * lane, direction, severity, state, and field labels follow the same order as editTexts.
 */
public class EventFormFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {	
	public static final String TAG = EventFormFragment.class.getSimpleName();
	public TextView infoText;
	public EventData eventInfo;
	public EventRecord eventRecord;	
	public CheckBox emailCheckBox;
	
	//indexes for spinners, 0:category, 1:lane, 2:direction, 3:severity, 4:state
	public int[] spinnerPositions = new int[5];
	public Spinner[] spinners = new Spinner[5];
	public EditText[] editTexts = new EditText[4];
	public String[] fieldLabels = new String[4];
	public String[] strMedia; //media file names, for photos, videos and sounds
	public boolean[] buttonStates; //create.isSelected, save.isSelected, email.isSelected
	
	
	public EventFormFragment() {
	}

	//inflate resource layout and return it as View object to main navigation activity
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView executes ...");
		//get data from bundle when rotation has occurred
		if(savedInstanceState != null)
		{
			//check for event info null, if not get
        	if (savedInstanceState.getParcelable("Event1") != null){
				// Keys "Event1".."Event3" must match those written in onSaveInstanceState() and those in the
				// launching intent.
				eventInfo = savedInstanceState.getParcelable("Event1");
			}
			if (savedInstanceState.getStringArray("Event2") != null){
				strMedia = savedInstanceState.getStringArray("Event2");
			}
			if (savedInstanceState.getBooleanArray("Event3") != null){
	        	buttonStates = savedInstanceState.getBooleanArray("Event3");
			}
		}
		else{ //normal path via intent 
			// With no saved state, the event, media names and button states come from the
			// launching intent's extras, if it has any.
			Intent i = getActivity().getIntent();
			Bundle bundle = i.getExtras();
			if (bundle != null){
				eventInfo = bundle.getParcelable("Event1");
				strMedia = bundle.getStringArray("Event2");
				buttonStates = bundle.getBooleanArray("Event3");
			}
		}
		View v=inflater.inflate(R.layout.activity_view2, container, false);
		return v; //return view to activity
	}
	
	//called when the fragment starts, this is where gets references to
	//views which are then accessed during runtime
	@Override
	public void onStart() {
		super.onStart(); //lifecycle callback handled
		int number = getArguments().getInt("view_number");
		Log.d(TAG,"onStart executes ... view_number: " + number);
		//get reference to application/UI resources from active activity (current view)
		Activity act = getActivity();
		Resources res = act.getResources();
				
		//get refs to views
		infoText = (TextView) getActivity().findViewById(R.id.textView1);
		emailCheckBox = (CheckBox) getActivity().findViewById(R.id.checkBox1);
		
		//show info of an already created event
		if(eventInfo != null){
			// false restores the info text without the "created" toast and without changing the
			// create state.
			showEventInfo(false);
		}
		
		// EditText elements
		editTexts[0] = (EditText) act.findViewById(R.id.editText1);
		editTexts[1] = (EditText) act.findViewById(R.id.editText7);
		editTexts[2] = (EditText) act.findViewById(R.id.editText8);
		editTexts[3] = (EditText) act.findViewById(R.id.editText9);
		//fill array with field labels (So we get correct names, text displayed to users.)
		fieldLabels[0] = res.getString(R.string.lbl_view1);
		fieldLabels[1] = res.getString(R.string.lbl_view7);
		fieldLabels[2] = res.getString(R.string.lbl_view8);
		fieldLabels[3] = res.getString(R.string.lbl_view9);	
		
		//Button elements
		act.findViewById(R.id.btn_event_cam1).setOnClickListener(this);
		act.findViewById(R.id.btn_event_cam2).setOnClickListener(this);
		act.findViewById(R.id.btn_event_cam3).setOnClickListener(this);
		act.findViewById(R.id.btn_event_create).setOnClickListener(this);
		act.findViewById(R.id.btn_event_clear).setOnClickListener(this);
		act.findViewById(R.id.btn_event_save).setOnClickListener(this);
		
		Activity activity = getActivity();
		
		//set up spinners, for dropdown box selections (category, lane, direction,...)
		spinners[0] = (Spinner) activity.findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(activity, R.array.event_categories, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinners[0].setAdapter(adapter1);
		spinners[0].setOnItemSelectedListener(this);
		
		spinners[1] = (Spinner) activity.findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(activity, R.array.event_lanes, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinners[1].setAdapter(adapter2);
		spinners[1].setOnItemSelectedListener(this);

		spinners[2] = (Spinner) activity.findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(activity, R.array.event_direction, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinners[2].setAdapter(adapter3);
		spinners[2].setOnItemSelectedListener(this);

		spinners[3] = (Spinner) activity.findViewById(R.id.spinner4);
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(activity, R.array.event_severity, android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinners[3].setAdapter(adapter4);
		spinners[3].setOnItemSelectedListener(this);

		spinners[4] = (Spinner) activity.findViewById(R.id.spinner5);
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(activity, R.array.event_state, android.R.layout.simple_spinner_item);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinners[4].setAdapter(adapter5);
		spinners[4].setOnItemSelectedListener(this);	
		
		// restore saved UI elements using array data filled in onCreateView
		// if on swipe fragment startup then these are null(no arrays are set)
		if(strMedia != null){
			// When restored, strMedia is expected to hold three non-null entries, one per media
			// button.
			if(!strMedia[0].isEmpty()){
				getActivity().findViewById(R.id.btn_event_cam1).setSelected(true);
			}
			if(!strMedia[1].isEmpty()){
				getActivity().findViewById(R.id.btn_event_cam2).setSelected(true);
			}
			if(!strMedia[2].isEmpty()){
				getActivity().findViewById(R.id.btn_event_cam3).setSelected(true);
			}
			
		}
		else{
			clearMediaSelections(); //clears and resets strMedia[i] 
		}
		
		if(buttonStates == null){
			// Index 0 is create, 1 is save and 2 is email, matching the order written in onSaveInstanceState().
			buttonStates = new boolean[3];
			//reset all values of buttonStates
			for(int i=0;i < buttonStates.length;i++){
				buttonStates[i] = false;
			}
			//initiate appropriate buttons
			getActivity().findViewById(R.id.btn_event_create).setSelected(false); //create btn
			// Both buttons start unselected; save depends on create, so it cannot be on before an
			// event exists.
			getActivity().findViewById(R.id.btn_event_save).setSelected(false); //save btn
			//check if either emailEvent or email button state is true
			if(Settings.emailEvent || buttonStates[2] ){
				emailCheckBox.setChecked(true);
			}
		}
		else{
			if (buttonStates[0] == true){
				getActivity().findViewById(R.id.btn_event_create).setSelected(true); //create btn	
			}
			if (buttonStates[1] == true){
				getActivity().findViewById(R.id.btn_event_save).setSelected(true); //save btn
			}
			if (buttonStates[2] == true){
				emailCheckBox.setSelected(true);
			}
		}
		
		//check for any text change in the first edit text and see if it can change the save button state
		editTexts[0].addTextChangedListener(new FieldTextWatcher(this));
	}
	
	//called when fragment is paused, this is where spinner state is persisted
	@Override
	public void onPause() {
		Log.d(TAG,"onPause()...");
		// Spinner positions are written to preferences here and read back into the spinners by
		// onResume().
		if(! saveSpinnerState(getActivity())){
			//report to user that save of spinner state failed
			Toast.makeText(getActivity(), getResources().getString(R.string.action_failed_to_save_state), Toast.LENGTH_SHORT).show();
		}
		super.onPause(); //lifecycle callback handled
	}

	//restores spinner positions from shared prefs
	@Override
	public void onResume() {
    	super.onResume(); //lifecycle callback handled
    	Log.d(TAG,"onResume()...");
		boolean setVals = true;
		//get ref to data store, in this case shared pref 
		Context context = getActivity();
		SharedPreferences prefs = null;		
		prefs = context.getSharedPreferences("EventPrefs", Context.MODE_PRIVATE);
		// Keys "Spinner0".."Spinner4" in "EventPrefs" must match the ones written in
		// saveSpinnerState.
		String spinnerKey = "Spinner";
		//loop through shared prefs get and set spinner positions
		for (int i = 0; i < spinners.length; i++) {	
			//get stored position of the spinner, 0 when not stored
			spinnerPositions[i] = prefs.getInt(spinnerKey + String.valueOf(i), 0); 
			//contains() method of SharedPreferences checks if there's pref for certain spinner position and returns boolean
			setVals = (setVals && prefs.contains(spinnerKey + String.valueOf(i)));                                                     
		}
		// setVals stays true only if all five keys exist; if any one is missing, every spinner is
		// reset to 0, not only the missing one.
		if (!setVals) {
			//in case reading of saved state failed, or no such state exists
			Log.d(TAG,"readInstanceState false!");
			resetSpinners();			
		}
		for (int i= 0; i < spinners.length; i++) {
			//position spinners to saved pos
			spinners[i].setSelection(spinnerPositions[i]);
		}
	}
	
	//click listeners go here
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_event_create:
				Log.d(TAG,"setOcularValues executes ...");
				final RoInMainSwipeTitleActivity activity2 = (RoInMainSwipeTitleActivity) getActivity();
				//check both user email is valid and lastLocation exists
				if(activity2.isEmailValid()){
					if(!(activity2.lastLocation == null)){
						//create object with new Location object as parameter
						//and set into this class level var
						eventInfo = null;
						eventInfo = new EventData();
						//save clone of location, so survives after activity killed
						eventInfo.location = new Location(activity2.lastLocation);
						// The start time is taken when Create is pressed; the end time is taken at
						// save.
						String dateTimeString = AppUtils.timestampFormat.format(new Date());
						eventInfo.startTime = dateTimeString;
						showEventInfo(true);
					}
					else{
						//there is no lastLocation yet
						Toast.makeText(activity2, getResources().getString(R.string.action_GPS_not_ready),
						Toast.LENGTH_SHORT).show();
					}
				}
				else{
					AppUtils.showMessageDialog(activity2,
							getResources().getString(R.string.action_email_not_valid));
				}
				break; //ends create btn case
			case R.id.btn_event_clear:
				//clear prev entered data and reset form to initial state
				//all spinners position 0 with blank text
				resetSpinners();			
				for(int i = 0; i < editTexts.length; i++){
					editTexts[i].setText("");
				}
				clearMediaSelections();
				resetForm();
				break; //ends clear btn case
			case R.id.btn_event_save:
				Log.d(TAG,"checkIfEventValuesIsValid executes ...");
				//check if all mandatory event values are valid
				String message = null;
				final RoInMainSwipeTitleActivity activity3 = (RoInMainSwipeTitleActivity) getActivity();
				boolean cond1 = true, cond2 = true;
				//check if create event has been previously done so we have eventInfo stored
				if(!(eventInfo == null)){
					//mandatory edit text, minimum required to be entered is 1 char
					for (int n = 0; n < 1; n++) {
						Log.d(TAG,"mEditText" + n + ": " + editTexts[n].getText());
						// Only editTexts[0] is mandatory, since the loop stops before index 1.
						if (editTexts[n].length() < 1 ) {
							message = fieldLabels[n] + " " + getResources().getString(R.string.action_must_not_be_empty);
							break; //breaks for loop as soon as problem is found
						}
					}	
					//mandatory dropdown box select position must be beyond initial position (index 0)
					if (message == null) {
						for (int i = 0; i < 1; i++) {
							Log.d(TAG,"mSpinner" + i + ": " + spinners[i].getSelectedItemPosition() + " : " + spinners[i].getSelectedItem());
							// Only spinners[0] is mandatory; position 0 counts as no selection.
							if (spinners[i].getSelectedItemPosition() < 1 ) {
								message = spinners[i].getSelectedItem() + " " + getResources().getString(R.string.action_is_not_a_valid_selection);
								break; //breaks for loop as soon as problem is found
							}
						}
					}
					//we get here only if all mandatory values are set
					if (message == null) {
						//remaining dropdown boxes and edit texts are optional, empty ones need user confirmation
						for (int i = 1; i < spinners.length; i++) {
							Log.d(TAG,"mSpinner" + i + ": " + spinners[i].getSelectedItemPosition() + " : " + spinners[i].getSelectedItem());
							if (spinners[i].getSelectedItemPosition() < 1 ) {
								cond2 = false;
							}
						}
						for (int n = 1; n < editTexts.length; n++) {
							Log.d(TAG,"mEditText" + n + ": " + editTexts[n].getText());
							if (editTexts[n].length() < 1 ) {
								cond1 = false;
							}
						}
						// Any empty optional field or spinner at position 0 asks the user to
						// confirm first; otherwise the event is saved at once.
						if (!cond1 || !cond2){
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(getResources().getString(R.string.empty_fields_comment))
								//below buttons must be set before create() and show()							
								.setPositiveButton(R.string.ok, new ConfirmClickListener(this))
								.setNegativeButton(R.string.cancel, new DismissClickListener(this))
								.setTitle(getResources().getString(R.string.app_name))
							    .setIcon(R.drawable.ic_launcher);
							    AlertDialog dialog = builder.create();
							    dialog.show();
						}
						else{ //we get here when all editText's and spinner selections are set
							saveEvent();
						}
						// This break is reached only when every mandatory check passed, so no
						// toast with a null message is shown; every failed check falls through to
						// the toast below.
						break;
					}
				}
				else{ //event hasn't been created, so can't save it	
					// Saving needs a created event, because eventInfo holds the location and start
					// time.
					message = getResources().getString(R.string.create_new_event_prompt);
				}
				//displays specific message for the failed check
				Toast.makeText(activity3, message, Toast.LENGTH_SHORT).show();
				break; //ends event save btn case
			case R.id.btn_event_cam1:	
			case R.id.btn_event_cam2:	
			case R.id.btn_event_cam3:
			{
				int buttonNumber = v.getId(); //get value for view currently clicked
				if (eventInfo == null){ //check if event location var has been set
				   String msg = getResources().getString(R.string.create_new_event_prompt);
				   Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		       	}
				else{
					//translates viewid to btnNumber
					switch (buttonNumber) {
						case R.id.btn_event_cam1:
							buttonNumber = 1;
							break;
						case R.id.btn_event_cam2:
							buttonNumber = 2;
							break;
						case R.id.btn_event_cam3:
							buttonNumber = 3;
							break;
					}

					if (buttonNumber > 0 && buttonNumber < 4) {						
						// The slots start as empty strings because the isEmpty checks need
						// non-null entries; a slot that is not empty blocks a new capture until
						// the form is cleared.
						if (strMedia == null) { //no entries yet
							strMedia = new String[3];
							strMedia[0] = "";
							strMedia[1] = "";
							strMedia[2] = "";
						}
						//if array index has default value just go ahead with camera op 
						//if not it already has media assigned
						if (strMedia[buttonNumber - 1].isEmpty()) {	
							//launches activity with result by creating intent instance
							Intent intent = new Intent(getActivity(),
													   MediaPickActivity.class);
							//sends gps location values using string parameters
							double lat = eventInfo.location.getLatitude();
							// The coordinate goes out as a whole number of millionths of a degree,
							// e.g. latitude 59.334591 becomes 59334591; the int cast truncates
							// toward zero, and ±180 × 1E6 still fits in an int.
							lat *= 1E6;
							intent.putExtra ("lat", String.valueOf((int)(lat)));
							double lon = eventInfo.location.getLongitude();
							lon *= 1E6;
							intent.putExtra ("lng", String.valueOf((int)(lon)));
							//sending button number, start activity with result
							intent.putExtra ("button", buttonNumber);
							// Request code 29 must match the check in onActivityResult, or the
							// returned media name is never stored.
							startActivityForResult (intent, 29);	
							
						} else {
							String msg = getResources().getString(R.string.media_already_assigned);
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}	
			break; //ends MEDIA BTN section	
		} //end of big switch
	}
	
	//this handles results from activities started via startActivityForResult();
	@Override
	public void onActivityResult(final int requestCode,
								 final int resultCode,
								 final Intent data) {
			// Only request 29 with RESULT_OK is handled; a cancelled pick leaves the media slot
			// empty, so the same button can be used again.
			if (requestCode == 29 && resultCode == Activity.RESULT_OK) {
				//get data with result
				String returendPicName = data.getStringExtra("picname");
				// The default 0 lies outside 1..3, so a result without a button number stores
				// nothing.
				int btnNumber = data.getIntExtra("buttonnumber", 0);
				// An empty name is still stored, which leaves the slot free for another capture.
				if(! returendPicName.isEmpty()){
					Toast.makeText(getActivity(), getResources().getString(R.string.media_saved_name) + ": " + returendPicName,
						Toast.LENGTH_SHORT).show();
				}
				//store values 
				Log.d(TAG, "btnNumber: " + btnNumber + ", picName: " + returendPicName);
				// Media names from other button numbers are ignored.
				if (btnNumber > 0 && btnNumber < 4) {
					// Button numbers 1..3 map to strMedia indexes 0..2.
					strMedia[btnNumber - 1] = returendPicName;
					Log.d(TAG, "mStrMedia[btnNumber-1]: " + strMedia[btnNumber - 1]);
				}
		}
	}

	//stores event info, media names and button states into the bundle
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		Log.d(TAG,"In frag's on save instance state ");
    	outState.putParcelable("Event1", eventInfo);
		outState.putStringArray("Event2", strMedia);
		//captures state of mail checkbox boolean value in buttonStates array
		buttonStates[2] = emailCheckBox.isChecked();
		// The checkbox value is copied into buttonStates[2] just before the array is bundled, so a
		// restore shows the current tick.
		outState.putBooleanArray("Event3", buttonStates);     
	}
	
	//this check is performed in selection handler method:
	//onItemSelected() and text change listener: editTexts[0].addTextChangedListener(new FieldTextWatcher(this));
	public final boolean hasRequiredFields(){
		int minSize = 0;
		// This reads the positions that onItemSelected records, not the spinner itself, so it
		// depends on the listener having run.
		if (spinnerPositions[0] != 0 && editTexts[0].getText().length() > minSize){
			//return true only if spinner 1 has other selection than 0 and editText 0 is not empty
			return true;
		}
		//if conditions not satisfied return false
		return false;
	}
	
	//resets form and internal data to state as on initial fragment start
	public void resetForm(){
		eventInfo = null;
		String info = "";
		info += getResources().getString(R.string.userid) + ": " + Settings.ueid + "\r\n"; 
		info += getResources().getString(R.string.location)	+ ": " + "Not set!" + "\r\n";
		info += getResources().getString(R.string.datetime) + ": " + "Not set!";
		infoText.setText(info); //display info
		clearMediaSelections();
		//reset and clear UI elements for Create and Save buttons
		setCreateState(false);
		// Must follow setCreateState(false), which can switch save back on while the required
		// fields still hold, e.g. after saveEvent, which leaves the fields filled.
		setSaveState(false);
	}
	
	
	/**
	 * The camera buttons are unselected even when strMedia is null.
	 */
	public void clearMediaSelections(){
		if(strMedia != null){
			for(int i = 0; i < strMedia.length; i++){
				strMedia[i] = "";
			}
		}
		//reset UI buttons (setSelected)
		getActivity().findViewById(R.id.btn_event_cam1).setSelected(false);
		getActivity().findViewById(R.id.btn_event_cam2).setSelected(false);
		getActivity().findViewById(R.id.btn_event_cam3).setSelected(false);
	}
	
	//displays user id, location and date time of the current event
	public final void showEventInfo(boolean showAdditionalInfo){
		final RoInMainSwipeTitleActivity activity	= (RoInMainSwipeTitleActivity) getActivity();
		String info = "";
		info += getResources().getString(R.string.userid) + ": " + Settings.ueid + "\r\n"; 
		info += getResources().getString(R.string.location)	+ ": " + 
				AppUtils.formatSixDecimals.format(eventInfo.location.getLatitude()) + "/";
		info += AppUtils.formatSixDecimals.format(eventInfo.location.getLongitude()) + "\r\n";
		info += getResources().getString(R.string.datetime) + ": " + eventInfo.startTime;
		infoText.setText(info); //display info
		if(showAdditionalInfo){
			String message = getResources().getString(R.string.new_event_created);
			Toast.makeText(activity, message,
			Toast.LENGTH_SHORT).show();
			//create button indicates create event action has been done
			setCreateState(true);
		}		
	}
	
	public final void setCreateState(boolean state){
		//set resource to selected/not selected
		getActivity().findViewById(R.id.btn_event_create).setSelected(state);
		buttonStates[0] = state; //update boolean state for create button
		// Creating an event after the required fields are already filled switches save on at once,
		// because no later text or spinner change would do it.
		if (hasRequiredFields()) {
			//if required fields are valid, update and adjust Save btn
			setSaveState(true);
		}
	}
	
	public final void setSaveState(boolean state){
		//set resource to selected/not selected
		getActivity().findViewById(R.id.btn_event_save).setSelected(state);
		buttonStates[1] = state; //update boolean state	
	}
	
	//only updates save btn
	public final void updateSaveState(){ //use for implementing text change listeners
		// Save is enabled only when both required fields are filled and an event has been created.
		if(hasRequiredFields() && buttonStates[0] == true){
			//update save button
			setSaveState(true);
		}
		else{
			//reset save btn state
			setSaveState(false);
		}
	}
	
	public void resetSpinners(){
		for (int i=0;i < spinners.length; i++) {	
			//we check spinner exists and then reset its position to zero
			if(spinners[i] != null){
				// Position 0 is taken as the initial entry of every spinner array.
				spinners[i].setSelection(0); //position zero id is same for all spinners
				spinnerPositions[i] = 0;
			}
		}	
	}
	
	//stores spinner setting to shared prefs
	public boolean saveSpinnerState(Context context) {
		// commit writes synchronously and returns false on failure, which the caller reports with
		// a toast.
		SharedPreferences prefs = context.getSharedPreferences("EventPrefs", Context.MODE_PRIVATE);
		//call edit method of SharedPreferences instance and receive Editor object to write preference data
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String spinRecKey = "Spinner";
		//loop through all spinner positions and assign spinner key and its pos value to prefsEditor using putInt method.
		for (int i = 0; i < spinners.length; i++) {
			// All five positions are written every time, so the next read finds every key and
			// keeps the saved values.
			prefsEditor.putInt(spinRecKey + String.valueOf(i), spinnerPositions[i]);	                                                     	
		}
		//commit() of Editor returns boolean indicating success of operation.
		return prefsEditor.commit();
	}
		
	//this SAVES the event record and, when the email checkbox is checked,
	//opens an email client with the event info filled in
	public final void saveEvent(){
		//entity data for event, assigned all entered or results of operations on entries
		eventRecord = new EventRecord();
		eventRecord.roadSectionId = editTexts[0].getText().toString();
		eventRecord.eventType = editTexts[1].getText().toString();
		eventRecord.eventRegistration = editTexts[2].getText().toString();
		eventRecord.eventAction = editTexts[3].getText().toString();
		// Spinners are stored as position numbers, e.g. the third entry becomes "2", while the
		// email text below uses the item text.
		eventRecord.eventCategory = String.valueOf(spinners[0].getSelectedItemPosition());
		eventRecord.roadLane = String.valueOf(spinners[1].getSelectedItemPosition());
		eventRecord.roadDirection = String.valueOf(spinners[2].getSelectedItemPosition());
		eventRecord.eventSeverity = String.valueOf(spinners[3].getSelectedItemPosition());
		eventRecord.eventState = String.valueOf(spinners[4].getSelectedItemPosition());
		
		//at event save, media associated to event and its text file are moved
		//from /tmp to /img, and only the file names are kept
		if(strMedia != null){
			for(int i = 0; i < strMedia.length; i++){
				if(!(strMedia[i].isEmpty())){
					String mediaPath = strMedia[i];
					//text file has the same name as the media file, with .txt extension
					String fnameText = mediaPath.substring(0, mediaPath.lastIndexOf(".")) + ".txt";
					File textFile = new File(fnameText);
					Log.d(TAG, "move text file: " + textFile.toString());
					// Only the inventory's tmp folder is replaced, so a "/tmp" above it stays.
					String newFnameText = fnameText.replace(StoragePaths.inventoryDir + "/tmp", StoragePaths.inventoryDir + "/img");
					Log.d(TAG, "newFnameText: " + newFnameText);
					textFile.renameTo(new File(newFnameText));
					File mediaFile = new File(mediaPath);
					Log.d(TAG, "move media file: " + mediaFile.toString());
					String newFnameMedia = mediaPath.replace(StoragePaths.inventoryDir + "/tmp", StoragePaths.inventoryDir + "/img");
					Log.d(TAG, "newFnameMedia: " + newFnameMedia);
					mediaFile.renameTo(new File(newFnameMedia));
					// Only the part after the last "/" is kept, e.g. ".../tmp/a.jpg" becomes
					// "a.jpg"; the email attachment path is rebuilt from this name under "/img".
					strMedia[i] = mediaPath.substring( mediaPath.lastIndexOf("/") + 1 );
				}
			}
			//update media names after media & text moves
			eventRecord.eventPhoto1 = strMedia[0];
			eventRecord.eventPhoto2 = strMedia[1];
			eventRecord.eventPhoto3 = strMedia[2];
		}
		else{
			//no media assigned to event
			eventRecord.eventPhoto1 = "";
			eventRecord.eventPhoto2 = "";
			eventRecord.eventPhoto3 = "";
		}
		
		//set event end time
		Date tstamp = new Date();
		// The end time must be set before EventWriter is built from eventInfo.
		eventInfo.endTime = AppUtils.timestampFormat.format(tstamp);
		eventInfo.note = "";
		
		EventWriter evWrite = new EventWriter(eventInfo);
		evWrite.writeEvent(eventRecord);
		
		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.new_event_saved), Toast.LENGTH_SHORT).show();
		//compile email text with dynamic pre-filled info.
		Resources res	= getResources();
		String emailText = res.getString(R.string.lbl_view1) + ": " +
				editTexts[0].getText().toString() + "\r\n" +
				res.getString(R.string.lbl_view2) + ": " +
				spinners[0].getSelectedItem().toString() + "\r\n" +
				res.getString(R.string.lbl_view3) + ": " +
				spinners[1].getSelectedItem().toString() + "\r\n" +
				res.getString(R.string.lbl_view4) + ": " +
				spinners[2].getSelectedItem().toString() + "\r\n" +
				res.getString(R.string.lbl_view5) + ": " +
				spinners[3].getSelectedItem().toString() + "\r\n" +
				res.getString(R.string.lbl_view6) + ": " +
				spinners[4].getSelectedItem().toString() + "\r\n" +
				res.getString(R.string.lbl_view7) + ": " +
				editTexts[1].getText().toString() + "\r\n" +
				res.getString(R.string.lbl_view8) + ": " +
				editTexts[2].getText().toString() + "\r\n" +
				res.getString(R.string.lbl_view9) + ": " +
				editTexts[3].getText().toString() + "\r\n" +
				res.getString(R.string.btn_event_cam1) + ": " + eventRecord.eventPhoto1 + "\r\n" +
				res.getString(R.string.btn_event_cam2) + ": " + eventRecord.eventPhoto2 + "\r\n" +
				res.getString(R.string.btn_event_cam3) + ": " + eventRecord.eventPhoto3;
		//send mail via email client if email checkbox is checked
		if(emailCheckBox.isChecked()){
			//build a subject and put it to intent
			String eSubject = "Pavecheck REM: " + spinners[0].getSelectedItem().toString() + " - "
							+ editTexts[0].getText().toString();
			//media file names to attach from the /img folder
			String[] mailAttachement = {eventRecord.eventPhoto1,eventRecord.eventPhoto2,eventRecord.eventPhoto3};
			// The same Date is passed so the email time matches the endTime written for the event.
			createAndOpenEmailIntent(eSubject, emailText, mailAttachement, tstamp);
		}
		else{
			Toast.makeText(getActivity(), emailText, Toast.LENGTH_LONG).show();
		}		
		//clear form for next input/entry
		resetForm();
	}
	
		
	private void createAndOpenEmailIntent(final String emailSubject,
										  final String emailText,
										  final String[] pathsToUsedFiles,
										  final Date endDate) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		String to_list = Settings.emailEventToUris;
		// A limit of -1 keeps trailing empty strings, e.g. "a,b," gives ["a","b",""], and an empty
		// setting gives [""].
		final String[] to = to_list.split(",", -1);
		to_list = Settings.emailEventCcUris;
		// The cc list is split the same way as the recipient list.
		final String[] cc = to_list.split(",", -1);
		//append date at the start of text body
		String emailBody = "DateTimeEnd: " + AppUtils.dateTimeFormat.format(endDate) + "\r\n";
		emailBody += emailText;
		//add recipients
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		//add cc recipients
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
		//add subject
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		for(int i = 0; i < pathsToUsedFiles.length; i++){
			//adds element attached path to file list if is not empty,
			if(!pathsToUsedFiles[i].isEmpty()){
				Uri uri = Uri.parse("file:///" + 
									StoragePaths.inventoryDir +
									"/img" +
									"/" +
									pathsToUsedFiles[i]);
				uris.add(uri);
			}
		}
		// EXTRA_STREAM is added only when at least one media name is non-empty.
		if(uris.size() > 0){
			//add media files
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
	    //set the type to 'text/plain
	    emailIntent.setType("text/plain");
	    //select email client via dialog prompt
		Intent i = Intent.createChooser(emailIntent,
							getActivity().getResources().getText(R.string.email_choose_client));
		// Throws when getHost() is null, before the chooser intent is passed on.
		if (getHost() == null) {
            throw new IllegalStateException("Fragment " + this
                    + " not attached to Activity");
		}
        startActivity(i);
	}
	
	//part of implemented OnItemSelectedListener, called by the Android system whenever item selected
	//use to store selected Spinner[i] item and update state of Save btn
	@Override
    public void onItemSelected(final AdapterView<?> parent, 
    						   View view, 
    						   int position, 
    						   long id) {
		Log.d(TAG, "onItemSelected() parent: " + 
							getResources().getResourceEntryName(parent.getId()) + ", position: " + position);
		
		switch(parent.getId()){
		case R.id.spinner1:
		{
			//assign selection to spinner 1
			spinnerPositions[0] = position;		
			// Only the first spinner is a required field, so only it can change the save state.
			updateSaveState();
		}
		break;
		case R.id.spinner2:
		{
			spinnerPositions[1] = position;
			//does not affect save btn state		
		}
		break;
		case R.id.spinner3:
		{
			spinnerPositions[2] = position;		
		}
		break;
		case R.id.spinner4:
		{
			spinnerPositions[3] = position;		
		}
		break;
		case R.id.spinner5:
		{
			spinnerPositions[4] = position;		
		}
		break;
		}		
    }
	
	//part of implemented OnItemSelectedListener, called by the Android system whenever no item selected
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
