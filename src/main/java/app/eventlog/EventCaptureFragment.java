/*
 * Captures one road event per condition-button press. The press snapshots the host activity's last
 * location and a start time into eventData and checks that the road-section text and category
 * spinner are filled. It then opens MediaPickActivity with request code 29. When that activity
 * returns a picture name, onActivityResult moves the picked media and its text sidecar from the
 * inventory tmp folder to img, builds an EventRecord from the text field, counter, spinner and
 * condition, and hands both objects to EventWriter. After a write the counter goes up and
 * eventData and mediaPaths are reset; the text, counter and spinner position persist in the
 * EventPrefs shared preferences, while eventData, mediaPaths and condition survive recreation
 * through the instance-state bundle.
 */
package app.eventlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.Date;

public class EventCaptureFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	public static final String TAG = EventCaptureFragment.class.getSimpleName();

	/**
	 * Per-section sequence number kept as a decimal string, defaulting to "1"; it is appended as "
	 * #n" to the road-section id and shown in textViews[1], and it must parse as an int for the
	 * increment after each write.
	 */
	public String counter;

	public EventData eventData;
	public EventRecord eventRecord;

	/**
	 * Arrays are sized to the one spinner, one edit text and two text views the layout uses, and
	 * loops follow these lengths; fieldLabels is indexed in step with editTexts when building
	 * validation messages.
	 */
	public int[]       spinnerPositions = new int[1];
	public Spinner[]   spinners = new Spinner[1];
	public EditText[]  editTexts = new EditText[1];
	public String[]    fieldLabels = new String[3];
	public TextView[]  textViews = new TextView[2];
	
	// Video, Photo paths
	public String[] mediaPaths;
	
	// Fragment 4 data - must be saved
	public String condition;

	//***************************************************
	
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    	// Only results for request code 29, the code onClick uses to start MediaPickActivity, are
    	// handled; a cancelled pick changes nothing.
    	if (requestCode==29 && resultCode==Activity.RESULT_OK) {
	    	String picName = data.getStringExtra("picname");
	    	// A missing button number reads as 0, so only 1 to 3 fill a slot (button 2 writes
	    	// mediaPaths[1]); the event is still saved below whenever the name is non-empty.
	    	int btnNum = data.getIntExtra("buttonnumber", 0);
	    	Log.d(TAG, "btnNumber: "+btnNum+", picName: "+picName);
	    	if (btnNum > 0 && btnNum < 4) {
	    		mediaPaths[(btnNum-1)] = picName;
	    		Log.d(TAG, "mStrMedia[btnNumber-1]: "+mediaPaths[btnNum-1]);
	    	}
	    	
	    	if (!picName.isEmpty()) {
	    		
				// create new event
				eventRecord = new EventRecord();
				// Example: text "R12" with counter "7" gives the id "R12 #7".
				eventRecord.roadSectionId		= editTexts[0].getText().toString()+" #"+ counter;
				eventRecord.eventSeverity	= condition;
                // Spinner position 1 is stored as category "2"; any other position, which
                // validation only lets through when it is 2 or higher, is stored as "0".
                if (spinners[0].getSelectedItemPosition() == 1)
                    eventRecord.eventCategory = String.valueOf(spinners[0].getSelectedItemPosition() + 1);
                else
                    eventRecord.eventCategory = "0";

				//*******************************************************
				// Handle media files
				int i;
				if (mediaPaths != null) {
					for ( i = 0; i < mediaPaths.length; i++) {
						if (!mediaPaths[i].isEmpty()) {
							// Each non-empty path must contain a dot, since the sidecar is the
							// same path with its extension swapped: .../tmp/p1.jpg gives
							// .../tmp/p1.txt, which is moved to .../img/p1.txt.
							String fname2 = mediaPaths[i].substring(0, mediaPaths[i].lastIndexOf("."))+".txt";
							File f2 = new File(fname2);
							Log.d(TAG, "move text file: "+f2.toString());
							// Only the inventory's tmp folder is replaced, so a "/tmp" above it
							// stays.
							String newFnameText = fname2.replace(StoragePaths.inventoryDir + "/tmp", StoragePaths.inventoryDir + "/img");
							Log.d(TAG, "newFnameText: "+newFnameText);
							f2.renameTo(new File(newFnameText));
							
							File f1 = new File(mediaPaths[i]);
							Log.d(TAG, "move media file: "+f1.toString());
							String newFnameMedia = mediaPaths[i].replace(StoragePaths.inventoryDir + "/tmp", StoragePaths.inventoryDir + "/img");
							Log.d(TAG, "newFnameMedia: "+newFnameMedia);
							f1.renameTo(new File(newFnameMedia));
							
							// After the move only the bare file name is kept, e.g. p1.jpg, and
							// that name is what the record stores.
							mediaPaths[i] = mediaPaths[i].substring(mediaPaths[i].lastIndexOf("/")+1);
						}
					}
					// Reads three slots, matching the three-element array onClick creates.
					eventRecord.eventPhoto1 = mediaPaths[0];
					eventRecord.eventPhoto2 = mediaPaths[1]; 
					eventRecord.eventPhoto3 = mediaPaths[2];
				} else {
					eventRecord.eventPhoto1 = "";
					eventRecord.eventPhoto2 = ""; 
					eventRecord.eventPhoto3 = "";				
				}
				//*******************************************************

				Date date = new Date();
				// endTime is the write time; startTime was set when the location was taken.
				eventData.endTime = AppUtils.timestampFormat.format(date);
				eventData.note = "";
			
				// The write uses eventData before it is set to null further down, so these steps
				// must keep this order.
				EventWriter eventWriter = new EventWriter(eventData);
				eventWriter.writeEvent(eventRecord);
				
				//*******************************************************
				// Update UI
    	        Resources res = getResources();        
    	        // Summary shown in a long toast and logged; only the first photo name is included.
    	        String newEventInfo =
    	        		res.getString( R.string.lbl_view1 ) + ": " + 
    	    				editTexts[0].getText().toString()+" #"+counter + "\r\n" +
    	            		res.getString( R.string.lbl_view2) + ": " +
    	    				spinners[0].getSelectedItem().toString() + "\r\n" +
    	            		res.getString( R.string.lbl_view5) + ": " +
    	    				condition + "\r\n" +
    	            		res.getString( R.string.btn_event_cam1) + ": " +
    	            		eventRecord.eventPhoto1;
    	        Toast.makeText(getActivity(), 
    	        		getActivity().getResources().getString(R.string.new_event_saved)+
						"\n"+newEventInfo, Toast.LENGTH_LONG).show();

    	        Log.d(TAG, "New Event: "+newEventInfo);
    	        
				// Increase counter
				counter = String.valueOf(Integer.valueOf(counter)+1);
				// The counter has just gone up by one, e.g. "7" becomes "8", and it is saved at
				// once so the next event's id continues from it even if onPause never runs.
				textViews[1].setText(" #"+counter);
    	        savePreferences(getActivity());
    	        
    	        // keep new button but reset new event
    			eventData = null;
    			
    	        // creating new event info string
    	        String newFrag3EventInfo =
    	        		getResources().getString(R.string.userid)+": "+ Settings.ueid+"\r\n" +
    	        		getResources().getString(R.string.location)+": Not set!"+"\r\n" +
    	        		getResources().getString(R.string.datetime)+": Not set!";
   		        // With eventData cleared, the info text shows no location or time until the next
   		        // condition press creates new data.
   		        textViews[0].setText(newFrag3EventInfo);  
   		        
   		        // clear mediaPaths
   		        clearMediaPaths();
	    	
	    	}
    	}
    }
	
	//***************************************************
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		// The bundle keys read here must match the ones written in onSaveInstanceState. A missing or null value
		// leaves the field unchanged.
		Log.d( TAG, "onCreateView executes ..." );

		if ( savedInstanceState != null ) {
			if (savedInstanceState.getParcelable( "Event1Frag3" ) != null)
				eventData = savedInstanceState.getParcelable( "Event1Frag3" );
			if (savedInstanceState.getStringArray( "Event2Frag3" ) != null)
				mediaPaths = savedInstanceState.getStringArray( "Event2Frag3" );
			if (savedInstanceState.getString( "Event3Frag4" ) != null)
				condition = savedInstanceState.getString( "Event3Frag4" );
		}
		
		// User specific layout based on handed-ness setting.
		int layoutID = R.layout.activity_view3_right;
		if (Settings.leftHand)
			layoutID = R.layout.activity_view3_left;
		
		return inflater.inflate( layoutID, container, false );
	}
	
	//***************************************************	
	
	@Override
	public void onStart() {
		// lifecycle call completed
		super.onStart();
		// Requires the fragment to have been created with an arguments bundle; the view number is
		// only logged.
		int ftnr = getArguments().getInt( "view_number" );
		Log.d(TAG, "onStart executes ... view_number: "+ftnr);
		Activity activity = getActivity();
		Resources res = activity.getResources();
		
		// Event data
		textViews[0] = (TextView) getActivity().findViewById( R.id.textView1_frag3 );
		textViews[1] = (TextView) getActivity().findViewById( R.id.textView2_frag3 );

		// draw event data
		if ( eventData != null ) updateEventText( false );
		
		// EditText
		editTexts[0] = (EditText) activity.findViewById(R.id.editText1_frag3);
		
		// Field labels for validation messages
    	fieldLabels[0] 	= res.getString(R.string.lbl_view1);
    	fieldLabels[1] 	= res.getString(R.string.lbl_frag3_view_spinners);
    	fieldLabels[2] 	= res.getString(R.string.lbl_frag3_view_buttons); 
    	
		// Condition buttons
		activity.findViewById(R.id.btn_frag3_condition1).setOnClickListener(this); 
		activity.findViewById(R.id.btn_frag3_condition2).setOnClickListener(this); 
		activity.findViewById(R.id.btn_frag3_condition3).setOnClickListener(this); 
		activity.findViewById(R.id.btn_frag3_condition4).setOnClickListener(this);  
		activity.findViewById(R.id.btn_frag3_condition5).setOnClickListener(this); 
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
		        R.array.event_categories_frag3, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Initialise spinner
		spinners[0] = (Spinner) activity.findViewById(R.id.spinner1_frag3);
		// Apply the adapter to the spinner
		spinners[0].setAdapter(spinnerAdapter);
		spinners[0].setOnItemSelectedListener(this);
		
        if (mediaPaths == null)
        	clearMediaPaths();
	}
	
	@Override
  	public void onClick(View v) {
		Context context = getActivity();
  		int duration = Toast.LENGTH_SHORT;
  		
  		// Rigt after button click in condition menu
		condition = "0";
		
		// Condition ocular buttons
	    switch (v.getId()) { 
	        case R.id.btn_frag3_condition1:
	        	condition = "1";
	            break;
	        case R.id.btn_frag3_condition2:
	        	condition = "2";
	            break;
	        case R.id.btn_frag3_condition3:
	        	condition = "3";
	            break;
	        case R.id.btn_frag3_condition4:
	        	condition = "4";
	            break;
	        case R.id.btn_frag3_condition5:
	        	condition = "5";
	            break;
	    }

	    // A valid press first replaces eventData with a new location snapshot and only then checks
	    // the fields, so a failed check still leaves the new data and its toast in place.
	    if (condition != "0") {

	    	// If event values are correct, creates event data or prompts to correct value
	    	if (setOcularValues()) {

		    	// If all event values are correct, construct Event Record from event values
		    	if (checkIfEventValuesIsValid()) {

					if ( eventData == null ) {
						Toast.makeText(context, getResources().getString(R.string.create_new_event_prompt), duration).show();
					} else {

				    	// if some media path left null, series of button press to fill all mediapaths is interrupted
				    	if (mediaPaths == null) {
				    		// Three empty slots, one per media button, so onActivityResult can
				    		// index 0 to 2 and test each with isEmpty.
				    		mediaPaths = new String[]{"", "", ""};
				    	}

				    	// request files from MediaPickActivity
				    	Intent mediaPickIntent = new Intent( getActivity(), MediaPickActivity.class );
				    	// Coordinates go as integer micro-degrees truncated toward zero, e.g.
				    	// latitude 60.1234567 becomes "60123456".
				    	mediaPickIntent.putExtra("lat", String.valueOf((int) (eventData.location.getLatitude() * 1E6)));
				    	mediaPickIntent.putExtra("lng", String.valueOf((int) (eventData.location.getLongitude() * 1E6)));
				    	// Button 1 is the only button number sent from here.
				    	mediaPickIntent.putExtra( "button", 1 );
				        startActivityForResult(mediaPickIntent, 29); 
					}
		    	}
	    	}	
	    }
    }
	
	/** Creates new event data from the current location if the e-mail is valid */
	private boolean setOcularValues() {
		Log.d(TAG, "setOcularValues executes ...");

		boolean hasEventData = false;

		// Casts the host to RoInMainSwipeTitleActivity, so the fragment may only be hosted by that
		// activity.
		RoInMainSwipeTitleActivity activity = (RoInMainSwipeTitleActivity) getActivity();
		
		if (activity.isEmailValid()) {		
			if ( activity.lastLocation != null ) {

    			eventData = null;
				// creating new event data
				eventData = new EventData();
		    	// Copies the last fix so later location updates in the activity do not move this
		    	// event's position.
		    	eventData.location = new Location(activity.lastLocation);

				// automatic timestamp when location is acquired
				Date date = new Date();
				eventData.startTime = AppUtils.timestampFormat.format(date);
					
				// draw event data
				updateEventText( true );
					
				hasEventData = true;
			} else {
				Toast.makeText(activity, getResources().getString(R.string.action_GPS_not_ready), Toast.LENGTH_SHORT).show();
			}				
		} else {
			AppUtils.showMessageDialog( activity, getResources().getString(R.string.action_email_not_valid) );
		}			
		// True only when the e-mail check passes and a location is known; otherwise a dialog or
		// toast explains why and eventData keeps its previous value.
		return hasEventData;	
	}
	
	/** Check if all fields are fulfilled */
	private boolean checkIfEventValuesIsValid() {
		String checkMsg;
		Log.d(TAG, "checkIfEventValuesIsValid executes ...");
		
		RoInMainSwipeTitleActivity activity = (RoInMainSwipeTitleActivity) getActivity();
		int i;

        // Check fields, if not valid gives a prompt
        for ( i = 0; i < editTexts.length; i++) {
            Log.d(TAG, "mEditText" + i + ": " + editTexts[i].getText());
            // Checking stops at the first empty field and shows a toast naming it with its label
            // from fieldLabels.
            if (editTexts[i].length() < 1) {
                checkMsg = fieldLabels[i] + " " + getResources().getString(R.string.action_must_not_be_empty);
                Toast.makeText(activity, checkMsg, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        for ( i = 0; i < spinners.length; i++) {
			Log.d(TAG, "mSpinner" + i + ": " + spinners[i].getSelectedItemPosition()+" : "+spinners[i].getSelectedItem());
			// Position 0 counts as no selection, and its own item text is used in the message.
			if (spinners[i].getSelectedItemPosition() < 1) {
				checkMsg = spinners[i].getSelectedItem() + " " + getResources().getString(R.string.action_is_not_a_valid_selection);
    			Toast.makeText(activity, checkMsg, Toast.LENGTH_SHORT).show();
    			return false;
			}
		}				
		
		return true;
	}
	
	//***************************************************
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Null fields are written as null and skipped on restore, so a fragment recreated before
		// any event keeps its defaults.
		Log.d(TAG, "In frag's on save instance state ");
		
		// Save EventData
		outState.putParcelable("Event1Frag3",eventData);

		// Saving paths to temp dir taken pictures
		outState.putStringArray("Event2Frag3", mediaPaths);
		
		// Saving condition
		outState.putString("Event3Frag4", condition);
	}
	
  	/**
  	 * Empties each slot in place, keeping the array and its length; it does nothing while the
  	 * array is null.
  	 */
  	public void clearMediaPaths() {
		if (mediaPaths != null)
			for (int i=0; i < mediaPaths.length; i++) {
				mediaPaths[i] = "";
			}
	}

	/** draw event data */
	public final void updateEventText(boolean showMsg) {		
		// Needs eventData with a location; both callers only reach this after eventData is set.
		// Coordinates are shown with six decimals.
		RoInMainSwipeTitleActivity activity = (RoInMainSwipeTitleActivity) getActivity();
  	        
		// set event data to screen
  	    String newFrag3EventInfo =
  	    		getResources().getString(R.string.userid)+": "+ Settings.ueid+"\r\n" +
  	    		getResources().getString(R.string.location)+": " +
  	    				AppUtils.formatSixDecimals.format(eventData.location.getLatitude())+"/"+
  	            		AppUtils.formatSixDecimals.format(eventData.location.getLongitude())+
  	            		"\r\n" +
  	           	getResources().getString(R.string.datetime)+": " +
    				eventData.startTime;
	        textViews[0].setText(newFrag3EventInfo);
	        if (showMsg) Toast.makeText(activity, getResources().getString(R.string.new_event_created), Toast.LENGTH_SHORT).show();
    }
	
	@Override
	public void onPause() {
		Log.d(TAG, "onPause()...");
		// Persists the text field, counter and spinner position each time the fragment pauses; the
		// toast only reports a failed commit.
		if ( !savePreferences( getActivity() ) ) {
			Toast.makeText( getActivity(), getResources().getString(R.string.action_failed_to_save_state), Toast.LENGTH_SHORT ).show();
		}
		// lifecycle call completed
	  	super.onPause();
	}
	
	/** Load preferences */
	@Override
	public void onResume() {
		// lifecycle call completed
	    super.onResume();
	    Log.d(TAG, "onResume()...");
	    Context context = getActivity();
	    SharedPreferences positionsPrefs = context.getSharedPreferences(
	    		"EventPrefs", Context.MODE_PRIVATE);

	    // Read saved values
	    int i;
	    // Saved values are applied only if a key exists for every spinner; otherwise everything
	    // falls back to position 0 and counter "1".
	    boolean readInstanceState = true;
	    for ( i = 0; i < spinners.length; i++) {
	    	// can also be 0 (default value) = valid state
		    spinnerPositions[i] = positionsPrefs.getInt("SpinnerFrag3"+String.valueOf(i), 0);
		    if (!readInstanceState || !positionsPrefs.contains("SpinnerFrag3"+String.valueOf(i)))
		    	readInstanceState = false;
	    }
	    // read RSID
	    if (readInstanceState) {
	    	// onStart runs before onResume in the fragment lifecycle, so editTexts and textViews
	    	// are already bound here.
	    	editTexts[0].setText(positionsPrefs.getString("RSIDFrag3", ""));
	    	counter = positionsPrefs.getString("CounterFrag3", "1");
			textViews[1].setText(" #"+counter);
	    }

	    if (!readInstanceState) {
	    	Log.d(TAG, "readInstanceState false!");
            for ( i = 0; i < spinners.length; i++) {
	            if (spinners[i] != null) {
	            	spinners[i].setSelection(0);
	            	spinnerPositions[i] = 0;
	            }
            }
    		counter = "1";
	    }

	    // Set saved or default spinner positions
	    for ( i = 0; i < spinners.length; i++)
	    	spinners[i].setSelection(spinnerPositions[i]);
	    
    	textViews[1].setText(" #"+counter);
	}
	
	//***************************************************	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Log.d(TAG, "onItemSelected() parent: "+getResources().getResourceEntryName(parent.getId())
				+", position: "+pos);

		// Only the category spinner's choice is recorded, so savePreferences persists the current
		// pick.
		if (parent.getId() == R.id.spinner1_frag3) spinnerPositions[0] = pos;
		
		for (int i = 0; i < spinnerPositions.length; i++) {
			Log.d(TAG, "mPosSpinner"+i+": "+spinnerPositions[i]);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Writes the same keys onResume reads. commit is synchronous and its result is returned.
     */
    public boolean savePreferences(Context context) {
	    // Spinner keys are "SpinnerFrag3" plus the index, e.g. "SpinnerFrag30" for the single
	    // spinner.
	    SharedPreferences positionsPrefs = context.getSharedPreferences(
	    		"EventPrefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor ed = positionsPrefs.edit();
        
	    int i;
        for ( i = 0; i < spinners.length; i++) {
		    ed.putInt("SpinnerFrag3"+String.valueOf(i), spinnerPositions[i]);
        }
        // Save RSID/Counter edit text
        ed.putString("RSIDFrag3", editTexts[0].getText().toString());
        ed.putString("CounterFrag3", counter);

	    if (ed.commit()) return true;
	    else return false;
	}
}
