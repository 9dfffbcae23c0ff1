// Stand-in for the support library's Fragment under the short name its build gave it: hands on to
// the platform's android.app.Fragment, whose callbacks call the short-named methods.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {
    /** The fragment manager, as far as the app uses it. */
    public static class Manager {
        private final FragmentManager manager;

        Manager(FragmentManager manager) {
            this.manager = manager;
        }

        public r a() {
            return new r(manager.beginTransaction());
        }
    }

    public Bundle c() {
        return getArguments();
    }

    public Context e() {
        return getContext();
    }

    public Activity f() {
        return getActivity();
    }

    public Manager h() {
        return new Manager(getFragmentManager());
    }

    public View l() {
        return getView();
    }

    public void a(View view) {
        registerForContextMenu(view);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public boolean b(MenuItem item) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return b(item);
    }
}
