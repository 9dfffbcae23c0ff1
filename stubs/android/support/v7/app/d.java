// Stand-in for the support library's AlertDialog under its short name: the platform's
// android.app.AlertDialog, with the short-named setters that the app calls.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class d extends AlertDialog {
    public static class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public d b() {
            return new d(context);
        }
    }

    protected d(Context context) {
        super(context);
    }

    public void a(CharSequence message) {
        setMessage(message);
    }

    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }
}
