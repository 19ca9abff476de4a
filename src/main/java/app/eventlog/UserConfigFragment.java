/*
 * Shows five outer buttons that each hold a saved entry key and switch a panel on and off, with
 * five inner buttons per outer button that set that panel's host level. onStart copies the panel
 * and host arrays from the fragment arguments into the shared SlotHolder fields, loads the five
 * keys from preferences into defaultLevels and redraws every button from them. onStop writes the
 * shared panel and host fields back to the arguments. onClick changes only the shared fields and
 * the buttons' selected state. A key is chosen in two menu steps, category then label:
 * onCreateContextMenu records which outer button was pressed, onContextItemSelected turns the
 * picked label into a key, and setButtonIp saves it.
 */
package app.eventlog;

import static app.eventlog.UserConfigPrefs.savedLabels;
import static app.eventlog.UserConfigPrefs.savedValues;
import static app.eventlog.SlotHolder.defaultLevels;
import static app.eventlog.SlotHolder.hostA;
import static app.eventlog.SlotHolder.hostB;
import static app.eventlog.SlotHolder.hostC;
import static app.eventlog.SlotHolder.hostD;
import static app.eventlog.SlotHolder.hostE;
import static app.eventlog.SlotHolder.panelA;
import static app.eventlog.SlotHolder.panelB;
import static app.eventlog.SlotHolder.panelC;
import static app.eventlog.SlotHolder.panelD;
import static app.eventlog.SlotHolder.panelE;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obtabex.roadinventory.R;
import com.obtabex.roadinventory.RoInMainSwipeTitleActivity;
import com.obtabex.roadinventory.RoadPanel;
import com.obtabex.roadinventory.RoadPanelHost;

/**
 * A page with five outer buttons, each with five inner buttons. An outer button carries an entry
 * picked from a two-level context menu and stored in preferences. Tapping it switches its panel on
 * and off, and the inner buttons pick the host level while the panel is on. Panel, host and level
 * state live in the shared SlotHolder fields, not in this fragment.
 */
public class UserConfigFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag taken from the simple class name.
     */
    public static final String TAG = UserConfigFragment.class.getSimpleName();

    /**
     * Category chosen in the first menu step, or -1 when none is pending. onContextItemSelected
     * sets it from a title's leading digits and resets it after the next non-category item.
     */
    public int catNumber = -1;
    /**
     * Id of the outer button whose context menu opened last. onCreateContextMenu sets it and
     * onContextItemSelected reads it to find the button to update; it stays -1 until a menu has
     * opened.
     */
    public int selectedViewId = -1;

    /**
     * Handles both menu steps. A title that starts with one or two digits is a category: its
     * number is stored and false is returned. Any other title is looked up among that category's
     * labels, and a match passes its key to setButtonIp. Otherwise the back item reopens the menu
     * on the same button and the reset item clears the button with key -1.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Key of the matched label. -1 means no match, which sends control on to the item-id
        // switch.
        int ipNr = -1;

        //Check if this fragment is current
        if (!getUserVisibleHint())
            return false;

        final Activity activity = getActivity();
        // The target button is found from the id saved when the menu opened, because the menu item
        // does not say which button it belongs to.
        final Button viewSelected = (Button)activity.findViewById(selectedViewId);
        // A title must have at least one character, and one that starts with a digit needs a
        // second character too, because charAt(0) and charAt(1) are read without a length check.
        String ipStr = item.getTitle().toString();
        Log.d(TAG, "ipStr: " + ipStr);
        int digitPos = 0;

        // Only the first two characters are tested, so a category number has one or two digits.
        // For "7 Signs" digitPos is 1 and catNumber becomes 7; for "12 Signs" digitPos is 2 and
        // catNumber becomes 12.
        if(Character.isDigit(ipStr.charAt(0))) {
            if(Character.isDigit(ipStr.charAt(1)))
                digitPos = 2;
            else
                digitPos = 1;
            catNumber = Integer.parseInt(ipStr.substring(0, digitPos));
            Log.d(TAG, "catNumber: " + catNumber);
            // Returning false leaves the item unconsumed, so the menu system carries on with its
            // default handling after the category is recorded.
            return false;
        }
        int i;
        // Keys of one category fill a block of one hundred, so with catNumber 3 the loop accepts
        // keys 300 to 399. If no category was picked first, catNumber is -1 and the accepted range
        // is -100 to -1.
        int startCat = catNumber * 100;

        // The first key in range whose label equals the title wins. The same label under another
        // category is never matched, because its key falls outside the block.
        for (i = 0; i < savedLabels.size(); i++) {
            if(savedLabels.keyAt(i) >= startCat && savedLabels.keyAt(i) < startCat + 100) {
                if(ipStr.equals(savedLabels.valueAt(i))) {
                    ipNr = savedLabels.keyAt(i);
                    break;
                }
            }
        }
        // Cleared before every return below, so the next label must again be preceded by a
        // category pick.
        catNumber = -1;
        Log.d(TAG, "ipNr: " + ipNr);

        // True is returned whatever setButtonIp reports, including when it refuses a key that is
        // already in use.
        if (ipNr > -1) {
            setButtonIp(viewSelected, ipNr);

            return true;
        }

        // Reached only when the title matched no label in the chosen category.
        switch (item.getItemId()) {
            case R.id.sub_back:
                // Opens the context menu again on the same outer button, and onCreateContextMenu
                // then records that id once more.
                activity.openContextMenu(activity.findViewById(selectedViewId));
                return true;
            case R.id.btn_reset:
                // Key -1 makes setButtonIp show the default caption, save -1 and switch the panel
                // off. The in-use check is skipped for this key.
                ipNr = -1;
                setButtonIp(viewSelected, ipNr);
                return true;
        }

        // Items not handled here are left to the other menu handlers.
        return false;
    }

    /**
     * Every start copies the five panel states and hosts from the arguments into the shared state.
     * onStop puts the shared state back into the arguments, so a page started again restores what
     * the clicks last set. "view_status" and "view_classification" must each hold at least five
     * elements, and indexes 0 to 4 belong to buttons 1 to 5.
     */
    @Override
    public void onStart() {
        super.onStart();
        // view_number is only logged. Every instance reads the same two array keys.
        final int viewNum = getArguments().getInt("view_number");
        // Bundle.getParcelableArray returns null for a missing key, so the arguments must already
        // hold both arrays before the index reads below.
        final RoadPanel[] viewStatus = (RoadPanel[])getArguments().getParcelableArray("view_status");
        final RoadPanelHost[] viewHost = (RoadPanelHost[])getArguments().getParcelableArray("view_classification");
        Log.d(TAG, "onStart executes ... view_number: " + viewNum);

        // The shared fields are overwritten on every start, so the argument values replace
        // whatever the fields held while this page was stopped.
        panelA = viewStatus[0];
        hostA = viewHost[0];
        panelB = viewStatus[1];
        hostB = viewHost[1];
        panelC = viewStatus[2];
        hostC = viewHost[2];
        panelD = viewStatus[3];
        hostD = viewHost[3];
        panelE = viewStatus[4];
        hostE = viewHost[4];

        // Index into defaultLevels for the button being restored. Each of buttons 1 to 4 advances
        // it once, in whichever branch runs.
        int i = 0;

        final FragmentActivity activity = getActivity();
        final Resources res = activity.getResources();

        //Load previous btn status if recreating the app
        defaultLevels[0] = UserConfigPrefs.loadConfigValue(activity, res.getString(R.string.prefs_btn_user_config1));
        // Preferences are read again on every start. setButtonIp writes each new key both there
        // and into defaultLevels, so the two agree. A negative value means the button has no entry
        // and shows its default caption.
        defaultLevels[1] = UserConfigPrefs.loadConfigValue(activity, res.getString(R.string.prefs_btn_user_config2));
        defaultLevels[2] = UserConfigPrefs.loadConfigValue(activity, res.getString(R.string.prefs_btn_user_config3));
        defaultLevels[3] = UserConfigPrefs.loadConfigValue(activity, res.getString(R.string.prefs_btn_user_config4));
        defaultLevels[4] = UserConfigPrefs.loadConfigValue(activity, res.getString(R.string.prefs_btn_user_config5));

        //Attach this fragment to buttons 1-5 and their inner buttons
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config1, this, R.id.btn_user_config1_1, this);
        // Each ClickBinder call takes two ids, each with a listener. Together with the call above,
        // the fifteen calls hand this fragment to all thirty ids: five outer buttons and
        // twenty-five inner buttons.
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config1_2, this, R.id.btn_user_config1_3, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config1_4, this, R.id.btn_user_config1_5, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config2, this, R.id.btn_user_config2_1, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config2_2, this, R.id.btn_user_config2_3, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config2_4, this, R.id.btn_user_config2_5, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config3, this, R.id.btn_user_config3_1, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config3_2, this, R.id.btn_user_config3_3, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config3_4, this, R.id.btn_user_config3_5, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config4, this, R.id.btn_user_config4_1, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config4_2, this, R.id.btn_user_config4_3, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config4_4, this, R.id.btn_user_config4_5, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config5, this, R.id.btn_user_config5_1, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config5_2, this, R.id.btn_user_config5_3, this);
        ClickBinder.bindClickListeners(activity, R.id.btn_user_config5_4, this, R.id.btn_user_config5_5, this);

        // Only the outer buttons get a context menu. onCreateContextMenu builds it and records
        // which button asked.
        activity.findViewById(R.id.btn_user_config1).setOnCreateContextMenuListener(this);
        activity.findViewById(R.id.btn_user_config2).setOnCreateContextMenuListener(this);
        activity.findViewById(R.id.btn_user_config3).setOnCreateContextMenuListener(this);
        activity.findViewById(R.id.btn_user_config4).setOnCreateContextMenuListener(this);
        activity.findViewById(R.id.btn_user_config5).setOnCreateContextMenuListener(this);

        //Restore buttons personal config
        Button btn1 = (Button)activity.findViewById(R.id.btn_user_config1);
        // Built before the branch from the stored level, even a negative one, but shown only when
        // the level is 0 or above. With level 305 the caption is pageOf(305), then " - ", then the
        // label stored under key 305.
        String cText = UserConfigPrefs.pageOf(defaultLevels[i]) + " - " + savedLabels.get(defaultLevels[i]);

        // An active panel keeps its button selected and reselects the inner button that matches
        // the stored host. A host equal to none of the five values leaves the inner buttons as
        // they are.
        if (panelA == RoadPanel.ACTIVE) {
            // This i++ and the one in the else branch must stay in step, one per button, or
            // buttons 2 to 5 would read another button's level.
            btn1.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config1) : cText);
            btn1.setSelected(true);
            //Set selected state for the matching inner button too
            if (hostA == RoadPanelHost.VGOOD)
                activity.findViewById(R.id.btn_user_config1_1).setSelected(true);
            else if (hostA == RoadPanelHost.GOOD)
                activity.findViewById(R.id.btn_user_config1_2).setSelected(true);
            else if (hostA == RoadPanelHost.FAIR)
                activity.findViewById(R.id.btn_user_config1_3).setSelected(true);
            else if (hostA == RoadPanelHost.POOR)
                activity.findViewById(R.id.btn_user_config1_4).setSelected(true);
            else if (hostA == RoadPanelHost.BAD)
                activity.findViewById(R.id.btn_user_config1_5).setSelected(true);
        } else {
            // Any state other than ACTIVE, null included, is stored back as INACTIVE. From here on
            // the field holds one of the two values that the toggle in onClick compares against.
            panelA = RoadPanel.INACTIVE;
            btn1.setSelected(false);
            btn1.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config1) : cText);
        }

        // Buttons 2 to 4 repeat button 1's steps with their own panel, host, ids and default
        // caption.
        Button btn2 = (Button)activity.findViewById(R.id.btn_user_config2);
        cText = UserConfigPrefs.pageOf(defaultLevels[i]) + " - " + savedLabels.get(defaultLevels[i]);

        if (panelB == RoadPanel.ACTIVE) {
            btn2.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config2) : cText);
            btn2.setSelected(true);
            //Set selected state for the matching inner button too
            if (hostB == RoadPanelHost.VGOOD)
                activity.findViewById(R.id.btn_user_config2_1).setSelected(true);
            else if (hostB == RoadPanelHost.GOOD)
                activity.findViewById(R.id.btn_user_config2_2).setSelected(true);
            else if (hostB == RoadPanelHost.FAIR)
                activity.findViewById(R.id.btn_user_config2_3).setSelected(true);
            else if (hostB == RoadPanelHost.POOR)
                activity.findViewById(R.id.btn_user_config2_4).setSelected(true);
            else if (hostB == RoadPanelHost.BAD)
                activity.findViewById(R.id.btn_user_config2_5).setSelected(true);
        } else {
            panelB = RoadPanel.INACTIVE;
            btn2.setSelected(false);
            btn2.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config2) : cText);
        }

        Button btn3 = (Button)activity.findViewById(R.id.btn_user_config3);
        cText = UserConfigPrefs.pageOf(defaultLevels[i]) + " - " + savedLabels.get(defaultLevels[i]);

        if (panelC == RoadPanel.ACTIVE) {
            btn3.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config3) : cText);
            btn3.setSelected(true);
            //Set selected state for the matching inner button too
            if (hostC == RoadPanelHost.VGOOD)
                activity.findViewById(R.id.btn_user_config3_1).setSelected(true);
            else if (hostC == RoadPanelHost.GOOD)
                activity.findViewById(R.id.btn_user_config3_2).setSelected(true);
            else if (hostC == RoadPanelHost.FAIR)
                activity.findViewById(R.id.btn_user_config3_3).setSelected(true);
            else if (hostC == RoadPanelHost.POOR)
                activity.findViewById(R.id.btn_user_config3_4).setSelected(true);
            else if (hostC == RoadPanelHost.BAD)
                activity.findViewById(R.id.btn_user_config3_5).setSelected(true);
        } else {
            panelC = RoadPanel.INACTIVE;
            btn3.setSelected(false);
            btn3.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config3) : cText);
        }

        Button btn4 = (Button)activity.findViewById(R.id.btn_user_config4);
        cText = UserConfigPrefs.pageOf(defaultLevels[i]) + " - " + savedLabels.get(defaultLevels[i]);

        if (panelD == RoadPanel.ACTIVE) {
            btn4.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config4) : cText);
            btn4.setSelected(true);
            //Set selected state for the matching inner button too
            if (hostD == RoadPanelHost.VGOOD)
                activity.findViewById(R.id.btn_user_config4_1).setSelected(true);
            else if (hostD == RoadPanelHost.GOOD)
                activity.findViewById(R.id.btn_user_config4_2).setSelected(true);
            else if (hostD == RoadPanelHost.FAIR)
                activity.findViewById(R.id.btn_user_config4_3).setSelected(true);
            else if (hostD == RoadPanelHost.POOR)
                activity.findViewById(R.id.btn_user_config4_4).setSelected(true);
            else if (hostD == RoadPanelHost.BAD)
                activity.findViewById(R.id.btn_user_config4_5).setSelected(true);
        } else {
            panelD = RoadPanel.INACTIVE;
            btn4.setSelected(false);
            btn4.setText(defaultLevels[i++] < 0 ? res.getString(R.string.btn_user_config4) : cText);
        }

        Button btn5 = (Button)activity.findViewById(R.id.btn_user_config5);
        cText = UserConfigPrefs.pageOf(defaultLevels[i]) + " - " + savedLabels.get(defaultLevels[i]);

        // Button 5 takes the same steps with panelE and hostE.
        if (panelE == RoadPanel.ACTIVE) {
            // Last button, so i is read without advancing; it is 4 here.
            btn5.setText(defaultLevels[i] < 0 ? res.getString(R.string.btn_user_config5) : cText);
            btn5.setSelected(true);
            //Set selected state for the matching inner button too
            if (hostE == RoadPanelHost.VGOOD)
                activity.findViewById(R.id.btn_user_config5_1).setSelected(true);
            else if (hostE == RoadPanelHost.GOOD)
                activity.findViewById(R.id.btn_user_config5_2).setSelected(true);
            else if (hostE == RoadPanelHost.FAIR)
                activity.findViewById(R.id.btn_user_config5_3).setSelected(true);
            else if (hostE == RoadPanelHost.POOR)
                activity.findViewById(R.id.btn_user_config5_4).setSelected(true);
            else if (hostE == RoadPanelHost.BAD)
                activity.findViewById(R.id.btn_user_config5_5).setSelected(true);
        } else {
            panelE = RoadPanel.INACTIVE;
            btn5.setSelected(false);
            btn5.setText(defaultLevels[i] < 0 ? res.getString(R.string.btn_user_config5) : cText);
        }
    }

    /**
     * Saves the shared panel and host fields into the arguments under the keys onStart reads, so
     * the next start restores them. The button keys are not stored here, because they live in
     * preferences.
     */
    @Override
    public void onStop() {
        super.onStop();
        // New arrays in button order: index 0 is button 1 and index 4 is button 5.
        getArguments().putParcelableArray("view_status", new RoadPanel[]{panelA, panelB, panelC, panelD, panelE});
        getArguments().putParcelableArray("view_classification", new RoadPanelHost[]{hostA, hostB, hostC, hostD, hostE});
    }

    /**
     * Assigns entry key curValue to outer button btn, or clears it when curValue is negative. If
     * UserConfigPrefs.isAlreadyConfigured reports the key, nothing changes and false is returned.
     * Otherwise the caption is updated, the key is saved under the button's preference and copied
     * to defaultLevels, and the panel is switched off with its inner buttons cleared. Returns true
     * on success, and false for a refused key or an id that is not one of the five outer buttons.
     */
    public boolean setButtonIp(Button btn, int curValue) {
        final FragmentActivity activity = getActivity();
        final Resources res = activity.getResources();
        String cText = null;

        // Logs the category text. Keys below 100 use the first saved value and other keys use the
        // value at position curValue / 100, so key 305 reads position 3. That is a position in
        // savedValues, not a key.
        Log.d(TAG, "catNr/catStr/ipStr: " + UserConfigPrefs.pageOf(curValue) + "/" + (curValue < 0 ? "-1" : curValue < 100 ? savedValues.valueAt(0) : savedValues.valueAt(curValue / 100)) + "/" + savedLabels.get(curValue));
        // Built even for a negative key, but used only on the non-negative path.
        cText = UserConfigPrefs.pageOf(curValue) + " - " + savedLabels.get(curValue);

        // The button id decides which preference key, defaultLevels slot and panel field the key
        // belongs to.
        switch(btn.getId()) {
            case R.id.btn_user_config1 :
                // A reset skips the in-use check, so clearing a button always goes through and
                // saves -1.
                if (curValue < 0) {
                    btn.setText(res.getString(R.string.btn_user_config1));
                }
                else if (UserConfigPrefs.isAlreadyConfigured(activity, curValue)) {
                    // Returns before the save, so the preference, defaultLevels and the panel
                    // state keep their old values.
                    return false;
                }
                else
                    btn.setText(cText);
                // Stored under button 1's preference key, which onStart loads into
                // defaultLevels[0].
                UserConfigPrefs.saveConfigValue(activity, res.getString(R.string.prefs_btn_user_config1), curValue);
                defaultLevels[0] = curValue;
                // A new or cleared key always starts with the panel off; the host field is left
                // unchanged.
                panelA = RoadPanel.INACTIVE;
                // Passes false for both the outer button and inner button 1; inner buttons 2 to 5
                // are cleared one by one below.
                ButtonSelector.applySelection(btn, false, activity, R.id.btn_user_config1_1, false);
                activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                break;
            // Buttons 2 to 5 repeat button 1's steps with their own caption, preference key,
            // defaultLevels slot, panel field and inner ids.
            case R.id.btn_user_config2 :
                if (curValue < 0) {
                    btn.setText(res.getString(R.string.btn_user_config2));
                }
                else if (UserConfigPrefs.isAlreadyConfigured(activity, curValue)) {
                    return false;
                }
                else
                    btn.setText(cText);
                UserConfigPrefs.saveConfigValue(activity, res.getString(R.string.prefs_btn_user_config2), curValue);
                defaultLevels[1] = curValue;
                panelB = RoadPanel.INACTIVE;
                ButtonSelector.applySelection(btn, false, activity, R.id.btn_user_config2_1, false);
                activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                break;
            case R.id.btn_user_config3 :
                if (curValue < 0) {
                    btn.setText(res.getString(R.string.btn_user_config3));
                }
                else if (UserConfigPrefs.isAlreadyConfigured(activity, curValue)) {
                    return false;
                }
                else
                    btn.setText(cText);
                UserConfigPrefs.saveConfigValue(activity, res.getString(R.string.prefs_btn_user_config3), curValue);
                defaultLevels[2] = curValue;
                panelC = RoadPanel.INACTIVE;
                ButtonSelector.applySelection(btn, false, activity, R.id.btn_user_config3_1, false);
                activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                break;
            case R.id.btn_user_config4 :
                if (curValue < 0) {
                    btn.setText(res.getString(R.string.btn_user_config4));
                }
                else if (UserConfigPrefs.isAlreadyConfigured(activity, curValue)) {
                    return false;
                }
                else
                    btn.setText(cText);
                UserConfigPrefs.saveConfigValue(activity, res.getString(R.string.prefs_btn_user_config4), curValue);
                defaultLevels[3] = curValue;
                panelD = RoadPanel.INACTIVE;
                ButtonSelector.applySelection(btn, false, activity, R.id.btn_user_config4_1, false);
                activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                break;
            case R.id.btn_user_config5 :
                if (curValue < 0) {
                    btn.setText(res.getString(R.string.btn_user_config5));
                }
                else if (UserConfigPrefs.isAlreadyConfigured(activity, curValue)) {
                    return false;
                }
                else
                    btn.setText(cText);
                UserConfigPrefs.saveConfigValue(activity, res.getString(R.string.prefs_btn_user_config5), curValue);
                defaultLevels[4] = curValue;
                panelE = RoadPanel.INACTIVE;
                ButtonSelector.applySelection(btn, false, activity, R.id.btn_user_config5_1, false);
                activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                break;
            // Any other id is refused and nothing is saved.
            default :
                return false;
        }

        return true;
    }

    /**
     * Only inflates the layout. Listeners and button states are set in onStart, where the views
     * are found through the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        Log.d(TAG, "onCreateView executes ...");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_view1, container, false);
        return rootView;
    }

    /**
     * Handles all thirty buttons bound in onStart. An outer button toggles its panel when it has a
     * key and no recording is running. An inner button sets its panel's host only while that panel
     * is on, and otherwise does nothing. Only the shared fields and selected states change; onStop
     * later copies the fields into the arguments.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        final Resources res = activity.getResources();
        // Found again by id through the activity, so each id must be unique in the whole activity
        // layout, not only on this page.
        final Button btn = (Button)activity.findViewById(v.getId());
        int k;
        String cText = null;

        // Every outer case follows one pattern and every inner case follows another; only the ids
        // and shared fields differ between groups.
        switch (v.getId()) {
            case R.id.btn_user_config1 :
                // Button 1's key, as loaded in onStart or last set by setButtonIp.
                k = defaultLevels[0];
                // A button without a key ignores taps, so its panel can only be switched on after
                // a key has been chosen from the menu.
                if (k < 0)
                    return;
                // Same caption that onStart and setButtonIp build; the trailing empty string adds
                // nothing.
                cText = UserConfigPrefs.pageOf(k) + " - " + savedLabels.get(k) + "";
                // Taps leave the panel state untouched while the activity records. The cast
                // requires this fragment to be hosted by RoInMainSwipeTitleActivity.
                if (((RoInMainSwipeTitleActivity)activity).recording) {
                    return;
                } else {
                    // Switching on selects the outer button and inner button 1, and clears inner
                    // buttons 2 to 5.
                    if(panelA == RoadPanel.INACTIVE) {
                        panelA = RoadPanel.ACTIVE;
                        btn.setText(cText);
                        btn.setSelected(true);
                        //Set also inner button selected
                        activity.findViewById(R.id.btn_user_config1_1).setSelected(true);
                        activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                    } else {
                        // Switching off clears the outer button and all five inner buttons; the
                        // caption is set again from the current key.
                        panelA = RoadPanel.INACTIVE;
                        btn.setSelected(false);
                        btn.setText(cText);
                        activity.findViewById(R.id.btn_user_config1_1).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                    }
                }
                break;
            // Inner buttons act only while panel A is on; otherwise the tap returns before any
            // field or selection changes.
            case R.id.btn_user_config1_1 :
                if(panelA == RoadPanel.ACTIVE) {
                    hostA = RoadPanelHost.VGOOD;
                } else
                    return;
                // Inner buttons 1 and 2 select themselves directly and clear the other four.
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                break;
            case R.id.btn_user_config1_2 :
                if(panelA == RoadPanel.ACTIVE) {
                    hostA = RoadPanelHost.GOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config1_1).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                break;
            case R.id.btn_user_config1_3 :
                if(panelA == RoadPanel.ACTIVE) {
                    hostA = RoadPanelHost.FAIR;
                } else
                    return;
                // For inner buttons 3 to 5, inner button 1 is not in the list of deselected
                // buttons below. It is passed to ButtonSelector with false, and this button with
                // true.
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config1_1, false);
                activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                break;
            case R.id.btn_user_config1_4 :
                if(panelA == RoadPanel.ACTIVE) {
                    hostA = RoadPanelHost.POOR;

                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config1_1, false);
                activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_5).setSelected(false);
                break;
            case R.id.btn_user_config1_5 :
                if(panelA == RoadPanel.ACTIVE) {
                    hostA = RoadPanelHost.BAD;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config1_1, false);
                activity.findViewById(R.id.btn_user_config1_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config1_4).setSelected(false);
                break;
            // Group 2 follows group 1's pattern with panelB, hostB and its own ids.
            case R.id.btn_user_config2 :
                k = defaultLevels[1];
                if (k < 0)
                    return;
                cText = UserConfigPrefs.pageOf(k) + " - " + savedLabels.get(k) + "";
                if (((RoInMainSwipeTitleActivity)activity).recording) {
                    return;
                } else {
                    if(panelB == RoadPanel.INACTIVE) {
                        panelB = RoadPanel.ACTIVE;
                        btn.setText(cText);
                        btn.setSelected(true);
                        //Set also inner button selected
                        activity.findViewById(R.id.btn_user_config2_1).setSelected(true);
                        activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                    } else {
                        panelB = RoadPanel.INACTIVE;
                        btn.setSelected(false);
                        btn.setText(cText);
                        activity.findViewById(R.id.btn_user_config2_1).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                    }
                }
                break;
            case R.id.btn_user_config2_1 :
                if(panelB == RoadPanel.ACTIVE) {
                    hostB = RoadPanelHost.VGOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                break;
            case R.id.btn_user_config2_2 :
                if(panelB == RoadPanel.ACTIVE) {
                    hostB = RoadPanelHost.GOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config2_1).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                break;
            case R.id.btn_user_config2_3 :
                if(panelB == RoadPanel.ACTIVE) {
                    hostB = RoadPanelHost.FAIR;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config2_1, false);
                activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                break;
            case R.id.btn_user_config2_4 :
                if(panelB == RoadPanel.ACTIVE) {
                    hostB = RoadPanelHost.POOR;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config2_1, false);
                activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_5).setSelected(false);
                break;
            case R.id.btn_user_config2_5 :
                if(panelB == RoadPanel.ACTIVE) {
                    hostB = RoadPanelHost.BAD;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config2_1, false);
                activity.findViewById(R.id.btn_user_config2_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config2_4).setSelected(false);
                break;
            // Group 3 follows the same pattern with panelC and hostC.
            case R.id.btn_user_config3 :
                k = defaultLevels[2];
                if (k < 0)
                    return;
                cText = UserConfigPrefs.pageOf(k) + " - " + savedLabels.get(k) + "";
                if (((RoInMainSwipeTitleActivity)activity).recording) {
                    return;
                } else {
                    if(panelC == RoadPanel.INACTIVE) {
                        panelC = RoadPanel.ACTIVE;
                        btn.setText(cText);
                        btn.setSelected(true);
                        //Set also inner button selected
                        activity.findViewById(R.id.btn_user_config3_1).setSelected(true);
                        activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                    } else {
                        panelC = RoadPanel.INACTIVE;
                        btn.setSelected(false);
                        btn.setText(cText);
                        activity.findViewById(R.id.btn_user_config3_1).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                    }
                }
                break;
            case R.id.btn_user_config3_1 :
                if(panelC == RoadPanel.ACTIVE) {
                    hostC = RoadPanelHost.VGOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                break;
            case R.id.btn_user_config3_2 :
                if(panelC == RoadPanel.ACTIVE) {
                    hostC = RoadPanelHost.GOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config3_1).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                break;
            case R.id.btn_user_config3_3 :
                if(panelC == RoadPanel.ACTIVE) {
                    hostC = RoadPanelHost.FAIR;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config3_1, false);
                activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                break;
            case R.id.btn_user_config3_4 :
                if(panelC == RoadPanel.ACTIVE) {
                    hostC = RoadPanelHost.POOR;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config3_1, false);
                activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_5).setSelected(false);
                break;
            case R.id.btn_user_config3_5 :
                if(panelC == RoadPanel.ACTIVE) {
                    hostC = RoadPanelHost.BAD;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config3_1, false);
                activity.findViewById(R.id.btn_user_config3_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config3_4).setSelected(false);
                break;
            // Group 4 follows the same pattern with panelD and hostD.
            case R.id.btn_user_config4 :
                k = defaultLevels[3];
                if (k < 0)
                    return;
                cText = UserConfigPrefs.pageOf(k) + " - " + savedLabels.get(k) + "";
                if (((RoInMainSwipeTitleActivity)activity).recording) {
                    return;
                } else {
                    if(panelD == RoadPanel.INACTIVE) {
                        panelD = RoadPanel.ACTIVE;
                        btn.setText(cText);
                        btn.setSelected(true);
                        //Set also inner button selected
                        activity.findViewById(R.id.btn_user_config4_1).setSelected(true);
                        activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                    } else {
                        panelD = RoadPanel.INACTIVE;
                        btn.setSelected(false);
                        btn.setText(cText);
                        activity.findViewById(R.id.btn_user_config4_1).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                    }
                }
                break;
            case R.id.btn_user_config4_1 :
                if(panelD == RoadPanel.ACTIVE) {
                    hostD = RoadPanelHost.VGOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                break;
            case R.id.btn_user_config4_2 :
                if(panelD == RoadPanel.ACTIVE) {
                    hostD = RoadPanelHost.GOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config4_1).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                break;
            case R.id.btn_user_config4_3 :
                if(panelD == RoadPanel.ACTIVE) {
                    hostD = RoadPanelHost.FAIR;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config4_1, false);
                activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                break;
            case R.id.btn_user_config4_4 :
                if(panelD == RoadPanel.ACTIVE) {
                    hostD = RoadPanelHost.POOR;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config4_1, false);
                activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_5).setSelected(false);
                break;
            case R.id.btn_user_config4_5 :
                if(panelD == RoadPanel.ACTIVE) {
                    hostD = RoadPanelHost.BAD;
                } else
                    return;
                ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config4_1, false);
                activity.findViewById(R.id.btn_user_config4_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config4_4).setSelected(false);
                break;
            // Group 5 follows the same pattern with panelE and hostE.
            case R.id.btn_user_config5 :
                k = defaultLevels[4];
                if (k < 0)
                    return;
                cText = UserConfigPrefs.pageOf(k) + " - " + savedLabels.get(k) + "";
                if (((RoInMainSwipeTitleActivity)activity).recording) {
                    return;
                } else {
                    if(panelE == RoadPanel.INACTIVE) {
                        panelE = RoadPanel.ACTIVE;
                        btn.setText(cText);
                        btn.setSelected(true);
                        //Set also inner button selected
                        activity.findViewById(R.id.btn_user_config5_1).setSelected(true);
                        activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                    } else {
                        panelE = RoadPanel.INACTIVE;
                        btn.setSelected(false);
                        btn.setText(cText);
                        activity.findViewById(R.id.btn_user_config5_1).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                        activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                    }
                }
                break;
            case R.id.btn_user_config5_1 :
                if(panelE == RoadPanel.ACTIVE) {
                    hostE = RoadPanelHost.VGOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                break;
            case R.id.btn_user_config5_2 :
                if(panelE == RoadPanel.ACTIVE) {
                    hostE = RoadPanelHost.GOOD;
                } else
                    return;
                btn.setSelected(true);
                activity.findViewById(R.id.btn_user_config5_1).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                break;
            case R.id.btn_user_config5_3 :
                if(panelE == RoadPanel.ACTIVE) {
                    hostE = RoadPanelHost.FAIR;
                    // Here the ButtonSelector call sits inside the active check. The effect is the
                    // same as in the other groups, since the inactive branch returns at once.
                    ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config5_1, false);
                } else
                    return;
                activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                break;
            case R.id.btn_user_config5_4 :
                if(panelE == RoadPanel.ACTIVE) {
                    hostE = RoadPanelHost.POOR;
                    ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config5_1, false);
                } else
                    return;
                activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_5).setSelected(false);
                break;
            case R.id.btn_user_config5_5 :
                if(panelE == RoadPanel.ACTIVE) {
                    hostE = RoadPanelHost.BAD;
                    ButtonSelector.applySelection(btn, true, activity, R.id.btn_user_config5_1, false);
                } else
                    return;
                activity.findViewById(R.id.btn_user_config5_2).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_3).setSelected(false);
                activity.findViewById(R.id.btn_user_config5_4).setSelected(false);
                break;
        }
    }

    /**
     * Builds the entry menu for an outer button. While the activity records, no items are inflated
     * and selectedViewId keeps its previous value.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        Activity activity = getActivity();
        if (((RoInMainSwipeTitleActivity)activity).recording) {
            return;
        } else {
            // The menu comes from the activity's inflater, and its first level lists the category
            // items that onContextItemSelected recognizes by their leading digits.
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            menu.setHeaderTitle(R.string.ctx_menu_ic);
            // Recorded here because onContextItemSelected receives only the menu item and needs
            // this id to find the outer button to update.
            selectedViewId = v.getId();
        }
    }
}
