/*
 * Tests the Send SMS screen against Robolectric's SmsManager. Three numbers are added with the
 * last one unchecked, the app moves to Send SMS and presses send. Each row's shown status and the
 * last message recorded are then checked, with and without the SEND_SMS permission.
 */
package com.weldator.SMSSender;

import static com.weldator.SMSSender.AddNumbersFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendSmsFragmentTest {
    AddNumbersFragmentTest addNumbers = new AddNumbersFragmentTest();
    MainActivity activity = addNumbers.activity;

    /** Adds Ann and the second row checked and Cid unchecked, goes to Send SMS and presses send. */
    ListView sendTo(String secondNumber, String secondName) {
        addNumbers.add("0111", "Ann");
        addNumbers.add(secondNumber, secondName);
        addNumbers.add("0333", "Cid");
        addNumbers.tapRow(2);
        activity.findViewById(R.id.btnGotoSend).performClick();
        idle();
        assertEquals("Send SMS", activity.getTitle().toString());
        activity.findViewById(R.id.btnSendSms).performClick();
        idle();
        return activity.findViewById(R.id.lstSms);
    }

    String statuses(ListView list) {
        // Reads the status text of the first two row views, for example "Sent Failed".
        return ((TextView) list.getChildAt(0).findViewById(R.id.txtStatus)).getText() + " "
                + ((TextView) list.getChildAt(1).findViewById(R.id.txtStatus)).getText();
    }

    ShadowSmsManager.TextSmsParams lastSms() {
        // The shadow records only the last message sent, so the tests can check just the final row
        // sent.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void sendsEachCheckedRow() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ListView list = sendTo("0222", "Ben");
        // The unchecked Cid is not listed, which leaves two rows.
        assertEquals(2, list.getCount());
        assertEquals("Sent Sent", statuses(list));
        // The last message sent is the second row's number and name, so rows are sent in list
        // order.
        assertEquals("0222", lastSms().getDestinationAddress());
        assertEquals("Ben", lastSms().getText());
    }

    @Test
    public void marksARowThatCannotBeSentAsFailed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // The empty message makes the send throw for the second row, while Ann's row is still
        // marked Sent.
        assertEquals("Sent Failed", statuses(sendTo("0222", "")));
    }

    @Test
    public void asksForSendSmsAndSendsNothingWithoutIt() {
        // SmsManager.getDefault() is one for all tests, and so is its last message
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        sendTo("0222", "Ben");
        // With no grant, onClick returns before the loop, so no message is recorded, the toast
        // shows, and request code 3 is asked for.
        assertNull(lastSms());
        assertEquals("SMS permission allows us to send SMS", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
