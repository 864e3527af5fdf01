// Stand-in for AppCompat's activity base class, under the obfuscated name the app calls.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A bare platform Activity: none of AppCompat's added activity behaviour exists in this stub.
 */
public class e extends Activity {
}
