// Stand-in for the support library's FragmentTransaction under its short name: hands on to the
// platform's android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

public class r {
    private final FragmentTransaction transaction;

    r(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public void a(int containerViewId, h fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
    }

    public void a(String name) {
        transaction.addToBackStack(name);
    }

    public void b() {
        transaction.commit();
    }
}
