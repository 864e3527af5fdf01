// Stand-in for AppCompat's AlertDialog, backed by the framework's AlertDialog; the builder's
// methods carry the obfuscated names the app calls.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Unlike AppCompat's AlertDialog, which is a Dialog subclass, this one only wraps a framework
 * AlertDialog and offers nothing but show(), so Robolectric's ShadowAlertDialog sees its dialogs.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int themeResId) {
            builder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        public Builder g(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder h(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder d(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder k(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder i(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public AlertDialog a() {
            return new AlertDialog(builder.create());
        }
    }
}
