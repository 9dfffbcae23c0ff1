/*
 * Tests importing numbers from a CSV file chosen in the file browser. A file is written under
 * external storage and reached through the Add Numbers menu. Taps on labelled entries drive the
 * browser, and the checks run on the resulting toast and rows.
 */
package com.weldator.SMSSender;

import static com.weldator.SMSSender.AddNumbersFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {
    AddNumbersFragmentTest addNumbers = new AddNumbersFragmentTest();
    MainActivity activity = addNumbers.activity;

    /**
     * Clicks the first entry whose label matches. A missing label clicks nothing, and idle still
     * runs.
     */
    void tap(String entry) {
        ListView list = activity.findViewById(R.id.lstFiles);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(entry)) {
                list.performItemClick(null, i, i);
                break;
            }
        idle();
    }

    /** Writes lists/numbers.csv in external storage and opens that folder on Import Numbers. */
    File browseTo(String csv) throws IOException {
        // The parent folder is created first so that the write has somewhere to go.
        File file = new File(Environment.getExternalStorageDirectory(), "lists/numbers.csv");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), csv.getBytes());
        addNumbers.fabMenu("Import from CSV File");
        assertEquals("Import Numbers", activity.getTitle().toString());
        // Folders are labelled with a trailing "/", so "lists/" opens the folder holding the file.
        tap("lists/");
        return file;
    }

    @Test
    public void importsAPickedFileCountingOnlyTheNumbersAdded() throws IOException {
        // Of four lines, the repeated 0123 is skipped, so the toast says 3. The line "0789," gives
        // a row with an empty message.
        browseTo("0123,Bob\n0456,Ann\n0123,Bob\n0789,\n");
        tap("numbers.csv");
        assertEquals("Add Numbers", activity.getTitle().toString());
        assertEquals("3 numbers added to list!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.numberRows.size());
        assertEquals("0789", activity.numberRows.get(2).get("Number"));
        assertEquals("", activity.numberRows.get(2).get("Message"));
    }

    @Test
    public void goesUpAndReportsAFileThatNoLongerExists() throws IOException {
        File file = browseTo("0123,Bob\n");
        // Going up to the parent and back in lists the folder again, with the file still present.
        tap("..");
        tap("lists/");
        // The file is deleted after it is listed, so the row still shows but the import finds
        // nothing. Add Numbers reports this with a toast and adds no rows.
        file.delete();
        tap("numbers.csv");
        assertEquals("file not exists", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.numberRows.isEmpty());
    }
}
