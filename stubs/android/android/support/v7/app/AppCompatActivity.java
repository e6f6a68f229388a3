// Stand-in for the Android support library's AppCompatActivity (served only as an .aar):
// the platform Activity, with the one call the app makes handed on to the platform.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        // Sets the platform action bar, not AppCompat's own.
        setActionBar(toolbar);
    }
}
