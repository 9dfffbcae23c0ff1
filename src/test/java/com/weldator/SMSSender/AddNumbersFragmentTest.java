/*
 * Robolectric tests that drive the Add Numbers screen through MainActivity's real views. Helpers
 * type and add a number, open the floating button's menu or the list's context menu and pick an
 * item by title, tap rows, and read checks back as text. Contacts come from a fake cursor set on
 * the content resolver. The other test classes create an instance of this class to reuse its
 * activity and helpers.
 */
package com.weldator.SMSSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNumbersFragmentTest {
    /**
     * Each test gets a new instance and so a fresh activity, built through create, start and
     * resume with Add Numbers already committed.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Runs the tasks queued on the main looper, such as committed fragment transactions and work
     * posted back from the loading thread. Without it, clicks would not yet show their effects.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both fields are read by id from whichever screen is showing, so this works only while Add
     * Numbers is on screen.
     */
    void add(String number, String name) {
        ((EditText) activity.findViewById(R.id.txtNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.txtName)).setText(name);
        activity.findViewById(R.id.btnAddNumber).performClick();
        idle();
    }

    /** The message of the alert on screen, if any (a picked context menu has closed). */
    String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert was ever built and when the latest one has been
        // dismissed, for example after a menu pick closed it.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Picks an item of the context menu that is open, by its title, as a user would. */
    static void pick(String title) {
        idle();
        // Robolectric shows a context menu as a dialog whose list holds MenuItem objects, which is
        // why the rows are matched by getTitle.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every item with the given title is clicked. A title that is not found clicks nothing,
        // and the test then fails on its next check.
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(title))
                menu.performItemClick(null, i, i);
        idle();
    }

    void fabMenu(String title) {
        activity.findViewById(R.id.fabAddNumber1).performClick();
        pick(title);
    }

    void listMenu(String title) {
        // A long click on the list opens the context menu registered for it.
        activity.findViewById(R.id.lstNumbers).performLongClick();
        pick(title);
    }

    /**
     * Builds "number=check" pairs separated by spaces in row order. For example, rows 0111 checked
     * and 0222 unchecked give "0111=true 0222=false".
     */
    String checks() {
        StringBuilder states = new StringBuilder();
        for (java.util.HashMap<String, String> row : activity.numberRows)
            states.append(row.get("Number")).append('=').append(row.get("CheckBox")).append(' ');
        return states.toString().trim();
    }

    @Test
    public void opensOnAddNumbers() {
        assertEquals("Add Numbers", activity.getTitle().toString());
    }

    @Test
    public void addsATypedNumberWithItsName() {
        add("0123", "Bob");
        assertEquals(1, activity.numberRows.size());
        assertEquals("0123", activity.numberRows.get(0).get("Number"));
        assertEquals("Bob", activity.numberRows.get(0).get("Message"));
        assertEquals(null, alert());
    }

    @Test
    public void alertsOnAnEmptyOrRepeatedNumber() {
        add("", "Bob");
        assertEquals("Number is Empty. Please Enter Number!", alert());
        add("0123", "Bob");
        // the trimmed number is the one checked for repeats
        add("0123 ", "Ann");
        assertEquals("Number is already in the List!", alert());
        assertEquals(1, activity.numberRows.size());
    }

    @Test
    public void aDeletedNumberWithSpacesCanBeAddedAgain() {
        // Adding "0123 " again after the delete raises no alert, so the delete must have removed
        // the number as it was stored.
        add("0123 ", "Bob");
        listMenu("Delete Checked");
        add("0123 ", "Bob");
        assertEquals(1, activity.numberRows.size());
        assertEquals(null, alert());
    }

    /**
     * A cursor over rows of name and number, passed in as alternating pairs. Reads are forwarded
     * to a MatrixCursor. close does nothing.
     */
    static class Contacts extends BaseCursor {
        final MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});

        Contacts(String... nameNumberPairs) {
            // Steps by two, so an odd number of arguments would fail on the missing number at i +
            // 1.
            for (int i = 0; i < nameNumberPairs.length; i += 2)
                rows.addRow(new Object[]{nameNumberPairs[i], nameNumberPairs[i + 1]});
        }

        @Override
        public boolean moveToNext() {
            return rows.moveToNext();
        }

        @Override
        public int getColumnIndex(String columnName) {
            return rows.getColumnIndex(columnName);
        }

        @Override
        public String getString(int columnIndex) {
            return rows.getString(columnIndex);
        }

        @Override
        public void close() {
        }
    }

    /** Contacts load off the UI thread: waits for the toast that ends the load. */
    static void awaitToast(String text) throws InterruptedException {
        // Polls every 10 ms up to 500 times, about five seconds, and idles the main looper each
        // time so that toasts posted from the loading thread can show.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importsPhoneContactsAndReportsOnlyThoseAdded() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI,
                new Contacts("Ann", "0111", "Ben", "0222", "Bob", "0123"));
        add("0123", "Bob");
        fabMenu("Import Phone Contacts");
        // Three contacts are offered but 0123 is already listed, so only two are counted as added.
        awaitToast("2 has been added!");
        // Imported rows come after the typed one, in cursor order, and all of them start checked.
        assertEquals("0123=true 0111=true 0222=true", checks());
        assertEquals("Ben", activity.numberRows.get(2).get("Message"));

        // the loading thread leaves the rows to the UI thread, which the list reads them on
        shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI, new Contacts("Cy", "0333"));
        Thread load = new Thread(activity.addNumbersFragment::loadPhoneContacts);
        load.start();
        load.join();
        // After join the loader thread has finished, yet the count is still 3, because its rows
        // are only added on the UI thread once the looper idles.
        assertEquals(3, activity.numberRows.size());
        awaitToast("1 has been added!");
        assertEquals(4, activity.numberRows.size());
    }

    @Test
    public void asksForContactsAndLoadsThemOnceGranted() throws InterruptedException {
        shadowOf(activity.getContentResolver()).setCursor(Phone.CONTENT_URI, new Contacts("Ann", "0111"));
        fabMenu("Import Phone Contacts");
        // Without the permission, the toast shows and a request is made, but nothing is loaded.
        assertEquals("CONTACTS permission allows us to Access CONTACTS app", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        assertTrue(activity.numberRows.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is delivered by hand, as the system would deliver it, so MainActivity starts
        // the contacts load.
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        awaitToast("1 has been added!");
        assertEquals("0111=true", checks());
    }

    @Test
    public void clearListAndDeleteAllEmptyTheList() {
        add("0123", "Bob");
        fabMenu("Clear List");
        // Both "Clear List" and "Delete All" empty the rows, and the same number can be added
        // again afterwards.
        assertTrue(activity.numberRows.isEmpty());
        assertEquals("List Cleared!", ShadowToast.getTextOfLatestToast());
        add("0123", "Bob");
        listMenu("Delete All");
        assertTrue(activity.numberRows.isEmpty());
        add("0123", "Bob");
        assertEquals(1, activity.numberRows.size());
    }

    @Test
    public void theListMenuChecksAndDeletesRows() {
        add("0111", "Ann");
        add("0222", "Ben");
        listMenu("Unselect ALL");
        assertEquals("0111=false 0222=false", checks());
        listMenu("Select ALL");
        assertEquals("0111=true 0222=true", checks());
        tapRow(0);
        listMenu("Delete Checked");
        assertEquals("0111=false", checks());
        add("0222", "Ben");
        listMenu("Delete Unchecked");
        assertEquals("0222=true", checks());
    }

    void tapRow(int position) {
        ListView list = activity.findViewById(R.id.lstNumbers);
        // Passes the row's view, so the list's click listener receives the view for that position.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void tappingARowTogglesItsCheck() {
        add("0111", "Ann");
        add("0222", "Ben");
        tapRow(1);
        // Tapping unchecks a checked row and checks it again, while the other row keeps its state.
        assertEquals("0111=true 0222=false", checks());
        tapRow(1);
        assertEquals("0111=true 0222=true", checks());
    }
}
