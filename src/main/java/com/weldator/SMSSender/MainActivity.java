/*
 * Hosts the app's fragments in one content frame and opens on the Add Numbers fragment. It keeps
 * the two row lists that the fragments share, since each fragment reads them through its activity.
 * It also passes the contacts permission result back to the Add Numbers fragment, which then loads
 * contacts on a new thread.
 */
package com.weldator.SMSSender;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
    /**
     * numberRows holds the Add Numbers list rows, keyed by "Number", "Message" and "CheckBox", as
     * the tests read them. numberItems holds the Send SMS rows, which SendSmsFragment reads by
     * "Number" and "Message" and stamps with "Status".
     */
    ArrayList<HashMap<String, String>> numberRows = new ArrayList<>();
    ArrayList<HashMap<String, String>> numberItems = new ArrayList<>();
    /**
     * One instance is kept for the activity's life. FileBrowserFragment puts this same object back
     * into the frame, so its state stays put.
     */
    AddNumbersFragment addNumbersFragment;
    FileBrowserFragment importFragment;
    DeviceConnectionFragment deviceFragment;
    SendSmsFragment sendSmsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addNumbersFragment = new AddNumbersFragment();
        // The arguments bundle must exist before FileBrowserFragment writes "csvFileKey" into it
        // through c().
        addNumbersFragment.setArguments(new Bundle());
        // The "Add_Numbers" tag matches the one FileBrowserFragment uses when it swaps this
        // fragment back in.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, addNumbersFragment, "Add_Numbers").commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is AddNumbersFragment's request for READ_CONTACTS.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The load runs off the UI thread. The tests wait for its closing toast instead of
            // assuming it has finished when this method returns.
            new Thread(new Runnable() {
                public void run() {
                    addNumbersFragment.loadPhoneContacts();
                }
            }).start();
        }
    }
}
