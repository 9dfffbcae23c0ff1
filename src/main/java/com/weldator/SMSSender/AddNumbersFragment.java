/*
 * Keeps the list of phone numbers to be messaged. Each row is a HashMap with keys Number, Name,
 * Message, CheckBox and Status, held in mainActivity.numberRows, and the numbers set mirrors the
 * Number values so repeats can be refused. Rows come from the Add button, from a CSV file whose
 * path is found under csvFileKey when the view is built, or from a background read of the phone's
 * contacts whose results are posted back with runOnUiThread. Menu ids 0 to 7 are created in
 * onCreateContextMenu and handled in b; they clear or prune rows, check or uncheck them, start a
 * contacts load or open the file browser. The send button copies the checked rows into
 * mainActivity.numberItems before switching to the send screen.
 */
package com.weldator.SMSSender;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.a.a;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.support.v4.b.a_2;
import android.support.v7.app.d;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AddNumbersFragment extends h implements View.OnClickListener {
    ListView listView;
    MainActivity mainActivity;
    SimpleAdapter adapter;
    int selectedPosition;
    String contactNumber, contactName;
    Cursor cursor;
    /**
     * Mirrors the Number values of mainActivity.numberRows. addNumber and loadPhoneContacts check
     * it before adding a row, and the clear and remove paths update it together with the rows, so
     * a number removed from the list can be added again.
     */
    public Set<String> numbers = new HashSet<>();

    /**
     * Found in a(LayoutInflater, ...) and faded in and out by menu id 2 while contacts are
     * requested.
     */
    View progressOverlay;

    /**
     * Fades view to alpha when visibility is VISIBLE, starting from 0; for any other visibility it
     * fades to 0 from its current alpha and ignores alpha. The requested visibility is applied
     * only in onAnimationEnd. For example, (overlay, GONE, 0.0f, 200) fades the overlay out over
     * 200 ms and then hides it.
     */
    public static void setViewVisibilityAnimated(final View view, final int visibility, float alpha, int duration) {
        final boolean show = visibility == View.VISIBLE;
        if (show) view.setAlpha(0);
        // The view must stay visible while it fades in either direction; the final state is set by
        // the listener once the fade ends.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? alpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(visibility);
                    }
                });
    }

    /**
     * Adds one row unless its number is already listed. For example, ("0123", true, "Bob") is
     * swapped so that strName holds "0123", and the row gets Number "0123" and Name and Message
     * "Bob".
     */
    private void addNumber(String strNumber, boolean silentMsg, String strName) {
        try {
            // Gives up without a row when both values contain a lowercase letter, since then
            // neither can serve as the number.
            if (strName.matches(".*[a-z].*") && strNumber.matches(".*[a-z].*")) return;
            // the value without lowercase letters ends up in strName and is stored as the number
            if (!strNumber.matches(".*[a-z].*")) {
                String tmp = strNumber;
                strNumber = strName;
                strName = tmp;
            }
            HashMap<String, String> map = new HashMap<>();
            strName = strName.trim();
            // Duplicates are checked against the trimmed value, the one the row stores.
            // silentMsg suppresses the alert so a bulk CSV import does not raise one dialog
            // per repeated number.
            if (numbers.contains(strName)) {
                if (!silentMsg) {
                    d alertDialog = new d.a(e()).b();
                    alertDialog.setTitle("Alert");
                    alertDialog.a("Number is already in the List!");
                    alertDialog.a(d.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            } else {
                // The set and the row receive the same trimmed value, so later duplicate checks
                // and removals by Number line up.
                numbers.add(strName);
                map.put("Number", strName.trim());
                // Name and Message both take the other value. CheckBox starts as "true", so a new
                // row is selected for sending, and Status starts empty.
                map.put("Name", strNumber);
                map.put("Message", strNumber);
                map.put("CheckBox", "true");
                map.put("Status", "");
                mainActivity.numberRows.add(map);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any failure is logged, and its text is shown in the R.id.empty text view instead of
            // being rethrown.
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());
            ((TextView) l().findViewById(R.id.empty)).setText(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * When the check against READ_CONTACTS yields PERMISSION_GRANTED, contacts load on a new
     * thread so the provider query does not run on the calling thread. Otherwise a toast explains
     * the permission, and on API 23 and later READ_CONTACTS is passed on with request code 2.
     */
    private void requestContactsPermission() {
        if (a_2.a(f(), android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            new Thread(new Runnable() {
                public void run() {
                    loadPhoneContacts();
                }
            }).start();
        } else {
            Toast.makeText(e(), "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                a.a(f()
                        , new String[]{android.Manifest.permission.READ_CONTACTS},
                        2);
        }
    }

    /**
     * Shows the FileBrowserFragment kept on mainActivity in content_frame under the tag
     * Import_Numbers, and creates it only on first use. Both branches build the same transaction,
     * so one instance is reused across visits.
     */
    private void showImportFragment() {
        try {
            if (mainActivity.importFragment == null) {
                mainActivity.importFragment = new FileBrowserFragment();
                r transaction = h().a();
                transaction.a(R.id.content_frame, mainActivity.importFragment, "Import_Numbers");
                transaction.a(null);
                transaction.b();
            } else {
                r transaction = h().a();
                transaction.a(R.id.content_frame, mainActivity.importFragment, "Import_Numbers");
                transaction.a(null);
                transaction.b();
            }
        } catch (Exception e) {
            Toast.makeText(e(), e.toString() + " Main Activity!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the file line by line and passes each non-blank line to addNumber with alerts
     * suppressed. A missing file only produces a toast. An IOException while reading is rethrown
     * unchecked, and the caller in a(LayoutInflater, ...) catches and logs it.
     */
    private void importCsvFile(String strCsvFilePath) {
        File file;
        int rowsBefore = mainActivity.numberRows.size();
        file = new File(strCsvFilePath);
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String inputLine;
                String strMessage;
                while ((inputLine = br.readLine()) != null) {
                    strMessage = "";
                    // Line "0123,Bob" gives number "0123" and name "Bob". A line without a comma
                    // gives name "", and so does "0123,". Fields after the second are ignored.
                    if (inputLine.contains(",")) {
                        // The limit of -1 keeps trailing empty fields, so "0123," still splits
                        // into two tokens and tokens[1] exists.
                        String[] tokens = inputLine.split(",", -1);
                        inputLine = tokens[0];
                        strMessage = tokens[1];
                    }
                    try {
                        // Only the number part is tested, so ",Bob" is skipped as well as an empty
                        // line.
                        if (inputLine.trim().equals("")) continue;
                        addNumber(inputLine, true, strMessage);
                    } catch (Exception e) {
                        Log.e("Problem", e.toString());
                    }
                }
                // Counts only the numbers added, not the repeats that addNumber drops.
                Toast.makeText(e(), Integer.toString(mainActivity.numberRows.size() - rowsBefore) + " numbers added to list!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                throw new RuntimeException("Error in reading CSV file: " + e);
            }
        } else {
            Toast.makeText(e(), "file not exists", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A click opens the Import Numbers menu that onCreateContextMenu builds for fabAddNumber1,
     * which offers ids 2, 3 and 4.
     */
    private void setupFloatingButton(View view) {
        final FloatingActionButton fab = view.findViewById(R.id.fabAddNumber1);
        a(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openContextMenu(fab);
            }
        });
    }

    /**
     * Writes strValue into the CheckBox entry of every row, then refreshes so getView turns the
     * string back into box states. Menu ids 6 and 7 call it with "true" and "false".
     */
    private void setAllChecked(String strValue) {
        try {
            for (int i = 0; i < mainActivity.numberRows.size(); i++)
                mainActivity.numberRows.get(i).put("CheckBox", strValue);
        } catch (Exception e) {
            Toast.makeText(e(), "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks from the last row back to the first, so removing index i never shifts a row still to
     * be visited. Each removed number also leaves the numbers set. Menu id 1 passes "true" and id
     * 5 passes "false".
     */
    private void removeByCheckState(String strValue) {
        try {
            for (int i = mainActivity.numberRows.size() - 1; i > -1; i--) {
                HashMap<String, String> row = mainActivity.numberRows.get(i);
                if (row.get("CheckBox").toString() == strValue) {
                    numbers.remove(row.get("Number").toString());
                    mainActivity.numberRows.remove(i);
                }
            }
        } catch (Exception e) {
            Toast.makeText(e(), "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs off the UI thread. Each contact is added, and the toast shown, by a task posted with
     * runOnUiThread, one refresh per added contact. Any exception ends loading silently, and the
     * toast is then not shown.
     */
    public void loadPhoneContacts() {
        try {
            // Taken before any add task is posted, so the final toast counts only this load's
            // additions.
            final int rowsBefore = mainActivity.numberRows.size();
            // Asks the contacts provider for every phone entry, with no projection, selection or
            // sort. A contact with several numbers therefore yields one row per number.
            cursor = f().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                // A fresh final map per entry is needed because the posted task runs later. It
                // must see this entry's values, not contactName and contactNumber, which the next
                // iteration overwrites.
                final HashMap<String, String> map = new HashMap<>();
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                map.put("Number", contactNumber);
                map.put("Name", contactName);
                map.put("Message", contactName);
                map.put("CheckBox", "true");
                map.put("Status", "");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Numbers are deduplicated exactly as the provider returns them, so the
                        // same number written in two formats is added twice. The set and the rows
                        // change here, on the UI thread that the list reads them on.
                        if (!numbers.contains(map.get("Number"))) {
                            numbers.add(map.get("Number"));
                            mainActivity.numberRows.add(map);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            cursor.close();
            // Posted from the same thread after every per-contact task, so it runs after all of
            // them and its count includes them.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports only the contacts added by this load.
                    Toast.makeText(e(), Integer.toString(mainActivity.numberRows.size() - rowsBefore) + " has been added!",
                            Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view. It wires the three buttons to onClick, sets up the list's click
        // handlers and a SimpleAdapter over mainActivity.numberRows, and then imports a CSV file
        // if a path is stored under csvFileKey, removing that key after the import.
        View view = inflater.inflate(R.layout.add_numbers, container, false);
        progressOverlay = view.findViewById(R.id.progress_overlay);
        // Assigned before setupFloatingButton and the adapter, since both use it.
        mainActivity = (MainActivity) f();
        String strCsvFilePath;
        try {
            setupFloatingButton(view);
            Button btnAdd = view.findViewById(R.id.btnAddNumber);
            btnAdd.setOnClickListener(this);
            Button btnBackToDevice = view.findViewById(R.id.btnBackToDevice);
            btnBackToDevice.setOnClickListener(this);
            Button btnSend = view.findViewById(R.id.btnGotoSend);
            btnSend.setOnClickListener(this);
            listView = view.findViewById(R.id.lstNumbers);
            a(listView);
            listView.setOnItemLongClickListener(
                    new ListView.OnItemLongClickListener() {
                        public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long arg) {
                            // Records the long-pressed row and returns false, so the long press is
                            // not consumed and default handling goes on.
                            selectedPosition = position;
                            return false;
                        }
                    }
            );
            // The five keys are bound to five views here, but getView below fills txt1 from
            // Number, txt3 from Message and the checkbox from CheckBox on its own.
            adapter = new SimpleAdapter(e(), mainActivity.numberRows, R.layout.list_numbers,
                    new String[]{"CheckBox", "Number", "Name", "Message", "Status"},
                    new int[]{R.id.chkNumber, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txtStatus}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    super.getView(position, convertView, parent);
                    NumberViewHolder viewHolder;
                    // A new row view gets a holder and one checkbox listener. Recycled views reuse
                    // both, which is why the current row position is put in the checkbox tag on
                    // every bind.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) e().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.list_numbers, null);
                        viewHolder = new NumberViewHolder();
                        viewHolder.numberText = convertView.findViewById(R.id.txt1);
                        viewHolder.nameText = convertView.findViewById(R.id.txt3);
                        viewHolder.checkBox = convertView.findViewById(R.id.chkNumber);
                        viewHolder.checkBox
                                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView,
                                                                 boolean isChecked) {
                                        // Reads the position tagged at bind time, so the listener
                                        // writes to the row shown now, not the row the view was
                                        // first created for.
                                        int rowPosition = (Integer) buttonView.getTag();
                                        // Stores the state as the string "true" or "false" without
                                        // a refresh, since the box already shows the new state.
                                        mainActivity.numberRows.get(rowPosition).put("CheckBox", Boolean.toString(buttonView.isChecked()));

                                    }
                                });
                        convertView.setTag(viewHolder);
                        convertView.setTag(R.id.txtNumber, viewHolder.numberText);
                        convertView.setTag(R.id.txtName, viewHolder.nameText);
                        convertView.setTag(R.id.chkNumber, viewHolder.checkBox);
                    } else {
                        viewHolder = (NumberViewHolder) convertView.getTag();
                    }
                    // Has to come before setChecked below. setChecked fires the listener, which
                    // reads this tag, so a stale tag on a recycled view would write the new state
                    // into its previous row.
                    viewHolder.checkBox.setTag(position);
                    viewHolder.numberText.setText(mainActivity.numberRows.get(position).get("Number").toString());
                    viewHolder.nameText.setText(mainActivity.numberRows.get(position).get("Message").toString());
                    try {
                        boolean isChecked = mainActivity.numberRows.get(position).get("CheckBox") == "true";
                        if (isChecked)
                            viewHolder.checkBox.setChecked(true);
                        else viewHolder.checkBox.setChecked(false);
                    } catch (Exception e) {
                    }
                    return convertView;
                }
            };
            // Tapping anywhere on a row toggles its checkbox, and the checkbox listener then
            // records the change in numberRows.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    CheckBox cb = v.findViewById(R.id.chkNumber);
                    if (cb.isChecked())
                        cb.setChecked(false);
                    else cb.setChecked(true);
                }
            });
            listView.setAdapter(this.adapter);
            // A path stored under csvFileKey is imported once, and the key is removed after
            // importCsvFile returns.
            strCsvFilePath = c().getString("csvFileKey");
            if (strCsvFilePath != null) {
                try {
                    importCsvFile(strCsvFilePath);
                    c().remove("csvFileKey");
                } catch (Exception e) {
                    Log.e("ERROR", "ERROR IN CODE: " + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        f().setTitle("Add Numbers");
    }

    /**
     * Handles the ids added in onCreateContextMenu. Ids 0 and 4 both empty the list, 1 and 5
     * delete checked or unchecked rows, 6 and 7 check or uncheck every row, 2 starts the contacts
     * import and 3 opens the file browser.
     */
    @Override
    public boolean b(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The set and the rows are emptied together, so no leftover entry in the set
                // blocks adding a number again.
                numbers.clear();
                mainActivity.numberRows.clear();
                Toast.makeText(e(), "List Cleared!", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
            case 1:
                removeByCheckState("true");
                break;
            case 2:
                // Keeps the overlay above the list while it fades.
                progressOverlay.bringToFront();
                setViewVisibilityAnimated(progressOverlay, View.VISIBLE, 0.4f, 200);
                requestContactsPermission();
                setViewVisibilityAnimated(progressOverlay, View.GONE, 0.0f, 200);
                break;
            case 3:
                showImportFragment();
                break;
            case 4:
                numbers.clear();
                mainActivity.numberRows.clear();
                Toast.makeText(e(), "List Cleared!", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                break;
            case 5:
                removeByCheckState("false");
                break;
            case 6:
                setAllChecked("true");
                break;
            case 7:
                setAllChecked("false");
                break;
        }
        return super.b(item);
    }

    @Override
    public void onClick(View v) {
        EditText txtNumber, txtName;
        switch (v.getId()) {
            case R.id.btnAddNumber:
                txtNumber = l().findViewById(R.id.txtNumber);
                txtName = l().findViewById(R.id.txtName);
                // Only an empty number field is refused with an alert. The name may be empty, and
                // addNumber decides which of the two fields is the number.
                if ((txtNumber.getText().toString()).equals("")) {
                    d alertDialog = new d.a(e())
                            .b();
                    alertDialog.setTitle("Alert");
                    alertDialog.a("Number is Empty. Please Enter Number!");
                    alertDialog.a(d.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                } else {
                    addNumber(txtNumber.getText().toString(), false
                            , txtName.getText().toString());
                    // Both fields are cleared after the attempt, including when addNumber refused
                    // a duplicate.
                    txtName.setText("");
                    txtNumber.setText("");
                }
                break;
            case R.id.btnBackToDevice:
                try {
                    // Same pattern as showImportFragment: the DeviceConnectionFragment on
                    // mainActivity is created once and shown in content_frame under the tag
                    // Device_Connection.
                    if (mainActivity.deviceFragment == null) {
                        mainActivity.deviceFragment = new DeviceConnectionFragment();
                        r transaction = h().a();
                        transaction.a(R.id.content_frame, mainActivity.deviceFragment, "Device_Connection");
                        transaction.a(null);
                        transaction.b();
                    } else {
                        r transaction = h().a();
                        transaction.a(R.id.content_frame, mainActivity.deviceFragment, "Device_Connection");
                        transaction.a(null);
                        transaction.b();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.btnGotoSend:
                try {
                    // numberItems is rebuilt from scratch on each send, so it holds only rows
                    // checked at this moment. Message is copied from Name, Status is reset and
                    // CheckBox is not copied.
                    mainActivity.numberItems.clear();
                    for (int i = 0; i < mainActivity.numberRows.size(); i++) {
                        if (mainActivity.numberRows.get(i).get("CheckBox") == "true") {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Number", mainActivity.numberRows.get(i).get("Number"));
                            map.put("Name", mainActivity.numberRows.get(i).get("Name"));
                            map.put("Message", mainActivity.numberRows.get(i).get("Name"));
                            map.put("Status", "");
                            mainActivity.numberItems.add(map);
                        }
                    }
                    // The SendSmsFragment is created once on mainActivity and shown under the tag
                    // Send_SMS after numberItems has been filled.
                    if (mainActivity.sendSmsFragment == null) {
                        mainActivity.sendSmsFragment = new SendSmsFragment();
                        r transaction = h().a();
                        transaction.a(R.id.content_frame, mainActivity.sendSmsFragment, "Send_SMS");
                        transaction.a(null);
                        transaction.b();
                    } else {
                        r transaction = h().a();
                        transaction.a(R.id.content_frame, mainActivity.sendSmsFragment, "Send_SMS");
                        transaction.a(null);
                        transaction.b();
                    }
                } catch (Exception e) {

                    Toast.makeText(e(), e.toString() + " Main Activity!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lstNumbers) {
            menu.setHeaderIcon(R.drawable.ic_phonelink_black_24dp);
            menu.setHeaderTitle("Modify List");
            menu.add(Menu.NONE, 6, Menu.NONE, "Select ALL");
            menu.add(Menu.NONE, 7, Menu.NONE, "Unselect ALL");
            menu.add(Menu.NONE, 1, Menu.NONE, "Delete Checked");
            menu.add(Menu.NONE, 5, Menu.NONE, "Delete Unchecked");
            menu.add(Menu.NONE, 0, Menu.NONE, "Delete All");
        }
        if (v.getId() == R.id.fabAddNumber1) {
            menu.setHeaderIcon(R.drawable.ic_phonelink_black_24dp);
            menu.setHeaderTitle("Import Numbers");
            menu.add(Menu.NONE, 2, Menu.NONE, "Import Phone Contacts");
            menu.add(Menu.NONE, 3, Menu.NONE, "Import from CSV File");
            menu.add(Menu.NONE, 4, Menu.NONE, "Clear List");
        }
    }
}
