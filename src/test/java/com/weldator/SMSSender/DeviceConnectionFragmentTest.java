/*
 * Tests the device screen opened from Add Numbers. Each test sets the SIM state and operator name
 * on Robolectric's TelephonyManager, opens the screen and reads its one line of status text. It
 * reuses the activity and helpers of a new AddNumbersFragmentTest.
 */
package com.weldator.SMSSender;

import static com.weldator.SMSSender.AddNumbersFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionFragmentTest {
    /**
     * Creating this instance builds the activity that both classes share for one test, so the
     * helpers act on the same screen.
     */
    AddNumbersFragmentTest addNumbers = new AddNumbersFragmentTest();
    MainActivity activity = addNumbers.activity;

    String deviceScreen(int simState) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The state must be set before the click, because the fragment reads it only when its view
        // is made.
        shadowOf(telephony).setSimState(simState);
        shadowOf(telephony).setNetworkOperatorName("TestNet");
        // The button opens the device screen from Add Numbers, and idle lets that transaction
        // commit.
        activity.findViewById(R.id.btnBackToDevice).performClick();
        idle();
        assertEquals("Device Connection", activity.getTitle().toString());
        return ((TextView) activity.findViewById(R.id.txtDeviceStatus)).getText().toString();
    }

    @Test
    public void namesAReadySimAndItsOperator() {
        addNumbers.add("0123", "Bob");
        assertEquals("SIM ready: SMS can be sent on TestNet", deviceScreen(TelephonyManager.SIM_STATE_READY));
        // what the system Back does (Robolectric's onBackPressed only finishes the activity)
        activity.getFragmentManager().popBackStackImmediate();
        assertEquals("Add Numbers", activity.getTitle().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lstNumbers)).getCount());
    }

    @Test
    public void saysSoWithoutASim() {
        assertEquals("No SIM card: SMS cannot be sent", deviceScreen(TelephonyManager.SIM_STATE_ABSENT));
    }
}
