/*
 * Stand-in for androidx.appcompat, whose AAR Maven can't put on a class path: a plain platform
 * Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
