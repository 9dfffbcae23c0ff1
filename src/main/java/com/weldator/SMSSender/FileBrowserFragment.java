/*
 * Lets the user walk through external storage and pick a file. Folders open in place. A picked
 * file is handed to the shared Add Numbers fragment through its arguments, and that fragment then
 * replaces this one on the back stack. The files list and the adapter are filled together, so list
 * position i always names files.get(i).
 */
package com.weldator.SMSSender;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileBrowserFragment extends h {
    /**
     * This is an instance field, so it outlives the view. When the same instance builds its view
     * again, showFolder(folder) reopens the last folder shown rather than the storage root.
     */
    File folder = Environment.getExternalStorageDirectory();
    /**
     * This list runs parallel to adapter. The click handler looks up the tapped row by position,
     * so every add or clear here must be matched in adapter.
     */
    ArrayList<File> files = new ArrayList<>();
    /**
     * The adapter is created only when the view is made. showFolder must not run before that.
     */
    ArrayAdapter<String> adapter;

    // Lists the folder: first ".." for its parent, then its folders (ending in "/") and files.
    private void showFolder(File dir) {
        folder = dir;
        files.clear();
        adapter.clear();
        // A folder with no parent, such as the filesystem root, gets no ".." row, so position 0 is
        // then its first child.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for an unreadable folder or a non-folder. In that case only ".."
        // is listed.
        File[] children = dir.listFiles();
        if (children != null) {
            // File compares by pathname, so entries appear in name order, with folders and files
            // mixed.
            Arrays.sort(children);
            for (File child : children) {
                files.add(child);
                adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.file_browser, container, false);
        adapter = new ArrayAdapter<>(e(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        showFolder(folder);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes files directly, because showFolder keeps it aligned with
                // the adapter rows. Row 0 is the parent folder whenever a ".." row exists.
                File file = files.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    // Add Numbers imports the file named under "csvFileKey" when its view is made.
                    MainActivity mainActivity = (MainActivity) f();
                    // c() returns the fragment's arguments. MainActivity gives that fragment an
                    // empty Bundle in onCreate, so this put has a bundle to write into.
                    mainActivity.addNumbersFragment.c().putString("csvFileKey", file.getAbsolutePath());
                    // h().a() starts a platform fragment transaction. The three calls below
                    // replace the content frame under the "Add_Numbers" tag, add the step to the
                    // back stack so Back returns to this browser, and commit.
                    r transaction = h().a();
                    transaction.a(R.id.content_frame, mainActivity.addNumbersFragment, "Add_Numbers");
                    transaction.a(null);
                    transaction.b();
                }
            }
        });
        return listView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Sets the screen title once the view exists. Tests identify this screen by the title
        // "Import Numbers".
        f().setTitle("Import Numbers");
    }
}
